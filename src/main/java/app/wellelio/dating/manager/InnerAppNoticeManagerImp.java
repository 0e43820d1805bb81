/*
 * Turns an incoming notice event into a short in-app alert banner on the given activity and sends
 * a tap on it to the matching screen. The push type string is parsed to an int once. That int
 * picks the localized text and, inside the click listener, the destination: message and
 * system-message notices open a chat, visits open the visitor list, likes and matches open the
 * likes screen, and moment notices open the notices screen.
 */
package app.wellelio.dating.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import app.wellelio.dating.R;

import com.tapadoo.alerter.Alerter;

import x.dating.api.model.ProfileBean;
import x.dating.lib.constant.XFCMConst;
import x.dating.lib.manager.IInnerAppNoticeManager;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

public class InnerAppNoticeManagerImp implements IInnerAppNoticeManager {

    @Override
    public void showNotice(final Activity activity, InnerNoticeEvent event) {
        // A null activity or event shows nothing.
        if (activity == null || event == null) return;

        String content = "";
        String userName = event.userName;

        // pushType must be a decimal integer string; anything else makes parseInt throw before any
        // alert is shown.
        final int pushType = Integer.parseInt(event.pushType);
        // A type with no case leaves content as the empty string, and the alert still shows with
        // only its title.
        switch (pushType) {
            case XFCMConst.NOTICE_TYPE_MESSAGE_YOU:
                content = XVUtils.getString(R.string.push_message, userName);
                break;
            case XFCMConst.NOTICE_TYPE_VISIT_YOU:
                content = XVUtils.getString(R.string.push_visitor, userName);
                break;
            case XFCMConst.NOTICE_TYPE_MATCH_LIKE:
                content = XVUtils.getString(R.string.push_match_like, userName);
                break;
            case XFCMConst.NOTICE_TYPE_MATCHED:
                content = XVUtils.getString(R.string.push_match);
                break;
            case XFCMConst.NOTICE_TYPE_MOMENT_INTERESTED:
                content = XVUtils.getString(R.string.push_like_moment, userName);
                break;
            case XFCMConst.NOTICE_TYPE_MOMENT_COMMENT:
                content = XVUtils.getString(R.string.push_comment_moment, userName);
                break;
            case XFCMConst.TYPE_SYSTEM_NOTICE_MSG:
            // Both system types show the event's own text as is, not a formatted string.
            case XFCMConst.TYPE_SYSTEM_NOTICE:
                content = event.content;
                break;
        }

        // System-message notices stay up for 5000 ms; every other type stays for 3000 ms.
        Alerter.create(activity)
                .setTitle(R.string.label_notices_title)
                .setText(content)
                .setTextAppearance(R.style.AlertTextAppearance_Text)
                .setTitleAppearance(R.style.AlertTextAppearance_Title)
                .setIcon(R.drawable.alerter_ic_notifications)
                .setBackgroundColorRes(R.color.colorPrimary)
                .setDuration(pushType == XFCMConst.TYPE_SYSTEM_NOTICE_MSG ? 5000L : 3000L)
                .enableProgress(false)
                .enableSwipeToDismiss()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pushType == XFCMConst.NOTICE_TYPE_MESSAGE_YOU
                                || pushType == XFCMConst.TYPE_SYSTEM_NOTICE_MSG) {
                            ProfileBean peerUser = new ProfileBean();
                            // The user id is parsed only on tap, so a non-numeric id throws when
                            // the banner is clicked, not when it is shown.
                            peerUser.setId(Long.parseLong(event.getUserID()));
                            peerUser.setName(event.getUserName());
                            AppUtils.toChat(activity, peerUser);
                        } else if (pushType == XFCMConst.NOTICE_TYPE_VISIT_YOU) {
                            RouteX.getInstance().make(activity)
                                    .build("VisitorsActivity")
                                    .navigation();
                        } else if (pushType == XFCMConst.NOTICE_TYPE_MATCH_LIKE
                                || pushType == XFCMConst.NOTICE_TYPE_MATCHED) {
                            // The flag is 1 for a match and 0 for a like, then inverted into the
                            // tab index: a match gives 1, so 0 is stored; a like gives 0, so 4 is
                            // stored.
                            int extraTargetTab = pushType == XFCMConst.NOTICE_TYPE_MATCHED ? 1 : 0;
                            Bundle bundle = new Bundle();
                            // A match opens tab 0, a like opens tab 4
                            bundle.putInt("extra_target_tab",
                                    extraTargetTab == 0 ? 4 : 0);
                            RouteX.getInstance()
                                    .make(activity)
                                    .build("LikesActivity")
                                    .with(bundle)
                                    .navigation();
                        } else if (pushType == XFCMConst.NOTICE_TYPE_MOMENT_INTERESTED
                                || pushType == XFCMConst.NOTICE_TYPE_MOMENT_COMMENT) {
                            RouteX.getInstance()
                                    .make(activity)
                                    .build("NoticesActivity")
                                    .navigation();
                        }
                    }
                }).show();
    }
}
