/*
 * Builds and posts the app's push notifications from custom RemoteViews layouts that are looked up
 * by resource name, with the body text chosen by notification type in setNoticeContent. The first
 * showNotification fills separate collapsed and expanded layouts and posts under a random id. The
 * second fills one layout with a sender avatar and posts under the type as id. Both
 * showNotification methods create the channel on Android O and later before building, then pass
 * the built Notification to setNotification, which attaches the tap intent, sound, timestamp and
 * auto-cancel flag by writing its public fields.
 */
package x.dating.lib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.Random;

import x.dating.lib.R;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XFCMConst;
import x.dating.lib.route.RouteM;

public class NotifyUtil {
    private static final String NOTICE_LYT_COLLAPSED_RES = "lyt_notification_collapsed";
    private static final String NOTICE_LYT_RES = "lyt_notification_expanded";
    private static final String NOTICE_LYT_RES_OLD = "lyt_notification";

    /**
     * The same id in every process, so all notifications share one channel and the user's choices
     * for it are kept.
     */
    private static final String CHANNEL_ID = "push_notice";

    public static final String AVATAR_COUPLE = "icAvatarCouple";
    /**
     * Posts a notification with a compact layout (time, app title, text) and a taller expanded
     * layout (text only); subject is the name put into the typed message and pushText is used only
     * for system notice types.
     */
    public static void showNotification(String senderID, String subject, String pushText, int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later a notification posted to a channel that does not exist is not
            // shown, so the channel is set up on every call before building.
            setChannel((NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE));
        }

        String packageName = PackageUtils.getPackageName();
        int notificationCollapsedLayout = XVUtils.getResId(NOTICE_LYT_COLLAPSED_RES, "layout");
        RemoteViews rvCollapsed = new RemoteViews(packageName, notificationCollapsedLayout);
        // Passing false adds the time and title rows to the collapsed view; the expanded view at
        // the next step gets only the description text.
        setRemoteViews(rvCollapsed, type, subject, pushText, false);

        int notificationExpandedLayout = XVUtils.getResId(NOTICE_LYT_RES, "layout");
        RemoteViews rvExpanded = new RemoteViews(packageName, notificationExpandedLayout);
        setRemoteViews(rvExpanded, type, subject, pushText, true);

        // DecoratedCustomViewStyle has the system draw its own header and actions around the
        // custom views, so the layouts only supply the inner content.
        Notification notification = new NotificationCompat.Builder(XApp.getInstance(), CHANNEL_ID)
                .setSmallIcon(XApp.getInstance().getApplicationInfo().logo)
                .setLargeIcon(BitmapFactory.decodeResource(XApp.getInstance().getResources(), XApp.getInstance().getApplicationInfo().icon))
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(rvCollapsed)
                .setCustomBigContentView(rvExpanded).build();
        // Runs after build() because setNotification works on the finished Notification object
        // rather than on the builder.
        setNotification(notification, senderID, type);

        // Ids fall in 0..9999, so successive pushes usually stack as separate entries; when two
        // ids collide, the newer one replaces the older.
        int id = new Random().nextInt(10000);
        NotificationManagerCompat.from(XApp.getInstance()).
                notify(id, notification);
    }

    /**
     * Fills one layout; only the collapsed variant gets the clock text and the app-name title, and
     * both get the typed message in tvDesc.
     */
    private static void setRemoteViews(RemoteViews remoteViews, int type, String senderName,
                                       String pushText, boolean isExpanded) {
        if (!isExpanded) {
            // The minute is zero-padded and the hour is not, so 9:05 is shown as " · 9:05" and
            // 14:30 as " · 14:30".
            int minute = Calendar.getInstance().get(Calendar.MINUTE);
            String minuteText = "" + minute;
            if (minute < 10) {
                minuteText = "0" + minute;
            }
            remoteViews.setTextViewText(R.id.tvTime, " · " + Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + minuteText);
            remoteViews.setTextViewText(R.id.tvTitle, XVUtils.getString(R.string.app_name));
        }
        setNoticeContent(type, remoteViews, R.id.tvDesc, senderName, pushText);
    }

    /**
     * Posts a single-layout notification with an avatar. When avatar is null, subject must be
     * non-null because it is compared with the app name. Because the type is used as the id, a new
     * push of the same type replaces the previous one.
     */
    public static void showNotification(String senderID, String subject, Bitmap avatar, String gender, String pushText, int type) {
        NotificationManager notificationManager = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setChannel(notificationManager);
        }
        RemoteViews remoteViews = new RemoteViews(XApp.getInstance().getPackageName( ),
                XVUtils.getResId(NOTICE_LYT_RES_OLD, "layout" ));
        remoteViews.setImageViewResource(R.id.ivLogo, XApp.getInstance().getApplicationInfo().icon);
        remoteViews.setTextViewText(R.id.tvSubject, XVUtils.getString(R.string.app_name));
        remoteViews.setImageViewResource(R.id.ivAvatar, XApp.getInstance().getApplicationInfo().icon);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        String minuteText = "" + minute;
        if (minute < 10) {
            minuteText = "0" + minute;
        }
        // The time is formatted as in setRemoteViews but without the leading dot, for example 9:05
        // becomes "9:05".
        remoteViews.setTextViewText(R.id.tvTime, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ":" + minuteText);
        // The title row is hidden, and the typed message goes into tvSubtitle instead.
        remoteViews.setViewVisibility(R.id.tvTitle, View.GONE);
        setNoticeContent(type, remoteViews, R.id.tvSubtitle, subject, pushText);

        // Avatar choice: a supplied bitmap wins; otherwise a subject equal to the app name
        // (ignoring case) shows the app icon, and any other sender gets the placeholder for their
        // gender.
        if (avatar != null) {
            remoteViews.setImageViewBitmap(R.id.ivAvatar, avatar);
        } else {
            if (subject.equalsIgnoreCase(XVUtils.getString(R.string.app_name))) {
                remoteViews.setImageViewResource(R.id.ivAvatar, XApp.getInstance().getApplicationInfo().icon);
            } else {
                int placeholder = PhotoLoaderUtils.getPlaceholder(gender);
                remoteViews.setImageViewResource(R.id.ivAvatar, placeholder);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(XApp.getInstance(), CHANNEL_ID);
        // The same RemoteViews serves as both the collapsed and the expanded view, so the
        // notification looks the same whether or not it is expanded.
        builder.setCustomContentView(remoteViews);
        builder.setCustomBigContentView(remoteViews);
        builder.setSmallIcon(XApp.getInstance().getApplicationInfo().logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(XApp.getInstance().getResources(), XApp.getInstance().getApplicationInfo().icon));
        Notification notification = builder.build();
        setNotification(notification, senderID, type);
        // The id equals the type, so at most one notification per type is visible from this path.
        notificationManager.notify(type, notification);
    }

    /**
     * createNotificationChannel on an id that already exists keeps the user's settings and only
     * refreshes name and description. This makes it cheap to call before every post.
     */
    private static void setChannel(NotificationManager notificationManager) {
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID, PackageUtils.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.setBypassDnd(true);
        notificationChannel.canBypassDnd();
        // VISIBILITY_SECRET keeps these notifications off the secure lock screen entirely.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setDescription(XVUtils.getString(R.string.app_name));
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setName(XVUtils.getString(R.string.app_name));
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);
    }

    /**
     * Attaches the tap action and the shared behaviour flags to a built notification. The tap
     * opens the activity registered under "MainActivity" with a "push_notice_bundle_extra" bundle
     * holding "type" and, when present, "senderID".
     */
    private static void setNotification(Notification notification, String senderID, int type) {
        Class<?> aClass = (Class<?>) RouteM.get("MainActivity", false, true);
        // With no routed activity the method returns before any field is set, so the notification
        // gets no tap action, no default sound and no auto-cancel.
        if (aClass == null) {
            return;
        }
        Intent gotoAppIntent = new Intent(XApp.getInstance(), aClass);
        gotoAppIntent.setAction(Intent.ACTION_VIEW);
        gotoAppIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        Bundle bundle = new Bundle();
        // senderID must be empty, null or a decimal integer string, because Integer.parseInt
        // throws NumberFormatException for anything else.
        if (!TextUtils.isEmpty(senderID))
            bundle.putInt("senderID", Integer.parseInt(senderID));
        bundle.putInt("type", type);
        gotoAppIntent.putExtra("push_notice_bundle_extra", bundle);
        PendingIntent pendingIntent = null;
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // PendingIntents are matched by request code and intent, not by extras, so a random
            // request code keeps each notification's own senderID and type bundle instead of
            // sharing or overwriting another's.
            pendingIntent = PendingIntent.getActivity(XApp.getInstance(), new Random().nextInt(), gotoAppIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(XApp.getInstance(), new Random().nextInt(), gotoAppIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // These are plain assignments, so any defaults or flags the builder had set are replaced,
        // and when is reset to the moment this method runs.
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.when = System.currentTimeMillis();
        notification.contentIntent = pendingIntent;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Writes the display text for a type into the view with id resID, using subject as the format
     * argument of the matching string resource.
     */
    private static void setNoticeContent(int type, RemoteViews remoteViews, int resID, String subject, String pushText) {
        switch (type) {
            case XFCMConst.NOTICE_TYPE_MESSAGE_YOU :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_message, subject));
                break;
            case XFCMConst.NOTICE_TYPE_VISIT_YOU :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_visitor, subject));
                break;
            case XFCMConst.NOTICE_TYPE_INTEREST_DATE :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_date, subject));
                break;
            case XFCMConst.NOTICE_TYPE_MATCHED :
                // Matched and verified messages are fixed strings and ignore subject.
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_match));
                break;
            case XFCMConst.NOTICE_TYPE_MATCH_LIKE :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_match_like, subject));
                break;
            case XFCMConst.NOTICE_TYPE_MOMENT_INTERESTED :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_like_moment, subject));
                break;
            case XFCMConst.NOTICE_TYPE_MOMENT_COMMENT :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_comment_moment, subject));
                break;
            case XFCMConst.TYPE_REQUEST_PRIVATE_PHOTO :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_request_private_photo, subject));
                break;
            case XFCMConst.TYPE_SHARED_PRIVATE_PHOTO :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_share_private_photo, subject));
                break;
            case XFCMConst.TYPE_AUTH_APPROVED :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_verified));
                break;
            case XFCMConst.TYPE_WINKED_YOU :
                remoteViews.setTextViewText(resID, XVUtils.getString(R.string.push_wink_you, subject));
                break;
            // System notices show the server's pushText unchanged, for either of the two system
            // types.
            case XFCMConst.TYPE_SYSTEM_NOTICE :
            case XFCMConst.TYPE_SYSTEM_NOTICE_MSG :
            {
                remoteViews.setTextViewText(resID, pushText);
                break;
            }
            // An unknown type sets no text, so the view keeps whatever text the layout defines.
            default:
                break;
        }
    }
}
