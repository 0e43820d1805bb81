package app.wellelio.dating;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import x.dating.api.XApi;
import x.dating.api.XClient;
import x.dating.api.model.PhotoBean;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.RegisterBean;
import x.dating.api.utils.Md5Utils;
import x.dating.basic.sign.SignInActivity;
import x.dating.api.response.PostLoginRes;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.badgeview.QBadgeView;
import x.dating.lib.crypt.Base64;
import x.dating.lib.google.fcm.XFCMService;
import x.dating.lib.greendao.helper.CUserDBManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PackageUtils;

/**
 * Drives the app under Robolectric the way Android does: the launcher activity named in the
 * manifest, then each activity the app starts, against the stand-in server.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the launcher activity that the manifest declares and follows the app's own routing. */
    public static Activity launch() {
        return follow(startLauncher());
    }

    /** Starts the launcher activity that the manifest declares, as the home screen does. */
    public static Activity startLauncher() {
        StubServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(main.getPackage(), launchers.get(0).activityInfo.name);
        return start(main);
    }

    /**
     * Caches the server's settings as Splash does on a first start: they point the app's chat
     * connection at this machine, so a test that opens a page which connects needs them.
     */
    public static void cacheServerSettings() {
        StubServer.start();
        AppUtils.getSystemSettings();
        ACache cache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
        waitFor(() -> cache.getAsString("cache_system_settings") != null);
    }

    /** Registers a user on the stand-in server through the app's own client, as sign-up does. */
    public static ProfileBean register(String email, String password) throws Exception {
        StubServer.start();
        RegisterBean bean = RegisterBean.getInstance();
        bean.setEmail(email);
        bean.setPassword(Base64.encode(password.getBytes()));
        bean.setNickname(email.substring(0, email.indexOf('@')));
        bean.setGender(1);
        bean.setFilterGender("2");
        bean.setBirthday("1990-05-01");
        bean.setAge(36);
        PostLoginRes res = XClient.register("0", "").execute().body();
        RegisterBean.clear();
        if (res == null || res.getCode() != 20000) {
            throw new AssertionError("register failed: " + (res == null ? null : res.getMessage()));
        }
        return res.res;
    }

    /** Creates, starts and resumes the activity an intent names, as Android would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError("not in the build: " + intent.getComponent(), e);
        }
    }

    /** Starts every activity the app asked for since the last call; returns the last one (or from). */
    public static Activity follow(Activity from) {
        Activity current = from;
        Intent next;
        while ((next = nextStarted()) != null) {
            current = start(next);
        }
        return current;
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work (the network) finish, running the main thread meanwhile, until done. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the answers still on their way arrive within the test that asked for them. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    /** The texts shown on the screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG under target/screenshots. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots", name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    // ---- helpers the tests share ----

    /** A rule: the server's settings cached before each test (cacheServerSettings), settle() after it. */
    public static TestRule serverSettings() {
        return session(true, false);
    }

    /** The same rule on a fresh install: the user database of an earlier test closed first. */
    public static TestRule freshInstall() {
        return session(true, true);
    }

    /** A rule: the user database of an earlier test closed before each test, settle() after it. */
    public static TestRule freshDatabase() {
        return session(false, true);
    }

    private static TestRule session(boolean settings, boolean fresh) {
        return new ExternalResource() {
            @Override
            protected void before() {
                if (fresh) {
                    CUserDBManager.destroyInstance();
                }
                if (settings) {
                    cacheServerSettings();
                }
            }

            @Override
            protected void after() {
                try {
                    settle();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Caches the member as signed in on this phone, as sign-in does (password secret1, a main photo); returns it. */
    public static ProfileBean signIn(ProfileBean profile) {
        CUserBean user = AppUtils.profileToCUser(profile);
        user.setRandomStr(Base64.encode("secret1".getBytes()));
        user.setMainPhoto("https://wellelio-media.s3.amazonaws.com/" + profile.getId() + ".jpg");
        XApp.getInstance().cacheUser(user);
        return profile;
    }

    /** Taps as a person does: past the app's fast-click guard (400 ms), then a second passes (animations end). */
    public static void tap(View view) throws InterruptedException {
        if (view == null) {
            throw new AssertionError("no view to tap");
        }
        Thread.sleep(450);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the clickable view that shows the text (the text itself or the row around it). */
    public static void tapText(View root, String text) throws InterruptedException {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError(text);
        }
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The first text view under root that shows the text, or null. */
    public static View find(View root, String text) {
        return find(root, text, false);
    }

    private static View find(View view, String text, boolean shownOnly) {
        if (shownOnly && !view.isShown()) {
            return null;
        }
        // Shown on the screen: also not on a page that a pager keeps beside the one in view.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && (!shownOnly || view.getGlobalVisibleRect(new Rect()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (its mRootViewLayout) on the activity's screen that shows the text; null if none. */
    public static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    /** The list row (its mRootViewLayout) under root, shown on the screen, that shows the text; null if none. */
    public static View row(View root, String text) {
        for (View v = find(root, text, true); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getId() == R.id.mRootViewLayout) {
                return v;
            }
        }
        return null;
    }

    /** Waits until the activity shows the text. */
    public static void waitForText(Activity activity, String text) {
        waitFor(() -> visibleTexts(activity).contains(text));
    }

    /** Waits for the next activity the app asks to start. */
    public static Intent waitForStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The content of the dialog on top, which is showing. */
    public static View topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        return dialog.getWindow().getDecorView();
    }

    /** Taps the positive button of the confirm dialog on top. */
    public static void confirm() throws InterruptedException {
        tap(topDialog().findViewById(R.id.btnAlertDialogPositive));
    }

    /** The dialog fragment the activity shows under the tag, or null. */
    public static DialogFragment dialog(Activity activity, String tag) {
        return (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** A view of the dialog fragment under the tag, once the dialog shows it. */
    public static View dialogFragmentView(Activity activity, String tag, int id) {
        waitFor(() -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null);
        return dialog(activity, tag).getView().findViewById(id);
    }

    /** The text of the app's latest toast, or null without one. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvPrompt)).getText().toString();
    }

    /** Android asks for the permissions and the user allows; returns the activity the app starts then. */
    public static Intent allow(Activity screen, String... permissions) {
        if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(nextStarted().getAction())) {
            throw new AssertionError("no permission request");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.getFragmentManager().findFragmentByTag("XXPermissions.Request").onRequestPermissionsResult(0, permissions, granted);
        return nextStarted();
    }

    /** The app may use the device's location. */
    public static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device is in Los Angeles with GPS on. */
    public static void deviceInLosAngeles() {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.05223);
        location.setLongitude(-118.24368);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** What Android tells the app about its top page (getRunningTasks). */
    public static void onTop(Activity activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity.getComponentName();
        ActivityManager am = (ActivityManager) XApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * A push with the data payload the server sends, as FCM hands it to the app's service; returns
     * the notification it posted, if any (earlier ones were swiped away).
     */
    public static Notification push(String type, String senderId, String senderName, String content) {
        NotificationManager nm = (NotificationManager) XApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        RemoteMessage.Builder message = new RemoteMessage.Builder("wellelio@fcm.googleapis.com")
                .addData("type", type).addData("senderID", senderId).addData("senderName", senderName);
        if (content != null) {
            message.addData("content", content);
        }
        Robolectric.setupService(XFCMService.class).onMessageReceived(message.build());
        idle();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** The member on another phone: a form POST that this device does not send; returns the server's answer. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> otherPhoneAnswer(String path, String token, String... form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.api-host.example/" + XApi.REQUEST_MAPPING + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setRequestProperty("App-Random-Str", "other-phone");
        if (token != null) {
            c.setRequestProperty("Access-Token", token);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Gson().fromJson(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8), Map.class);
    }

    /** The same, for a call the server must take (code 20000). */
    public static Map<String, Object> otherPhone(String path, String token, String... form) throws Exception {
        Map<String, Object> answer = otherPhoneAnswer(path, token, form);
        if (!Double.valueOf(20000).equals(answer.get("code"))) {
            throw new AssertionError(path + " answered " + answer);
        }
        return answer;
    }

    /** Registers a member (password secret1, no photo) and caches them as sign-in does, password too; returns the cached user. */
    public static CUserBean newMemberSignedIn(String email) throws Exception {
        ProfileBean profile = register(email, "secret1");
        CUserBean user = AppUtils.profileToCUser(profile);
        user.setPassword(Md5Utils.getMD5("secret1"));
        user.setRandomStr(Base64.encode("secret1".getBytes()));
        XApp.getInstance().clearCachedUser();
        XApp.getInstance().cacheUser(user);
        return user;
    }

    /** Writes a picture of the size, one colour, as a PNG, as a camera or a gallery keeps one. */
    public static void writePicture(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    /** The user picks a picture of the size in the gallery the app started; the app gets it back. */
    public static void pickPicture(Activity screen, Intent gallery, int width, int height) throws Exception {
        File picture = new File(screen.getCacheDir(), "picked" + System.nanoTime() + ".png");
        writePicture(new FileOutputStream(picture), width, height);
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** The main screen opened on the Me tab, as for a tapped push of type 0. */
    public static Activity openMeTab() {
        Bundle push = new Bundle();
        push.putInt("type", 0);
        return start(new Intent().setClassName(XApp.getInstance(), "app.wellelio.dating.basic.main.MainActivityApp")
                .putExtra("push_notice_bundle_extra", push).putExtra("extra_target_menu_item", 2));
    }

    /** The number the view's badge shows (the badge keeps it to itself), or -1 without a badge. */
    public static int badge(View view) {
        return view.getTag() instanceof QBadgeView ? (int) ReflectionHelpers.getField(view.getTag(), "mBadgeNumber") : -1;
    }

    /** From the launcher to Splash's Sign in button: the sign-in page. */
    public static Activity openSignIn() throws InterruptedException {
        Activity splash = launch();
        tap(splash.findViewById(R.id.btnSignIn));
        Activity signIn = follow(splash);
        if (!(signIn instanceof SignInActivity)) {
            throw new AssertionError("not the sign-in page: " + signIn);
        }
        return signIn;
    }

    /** From the launcher through the sign-in page with the e-mail and password; returns the page the app starts then. */
    public static Activity signInFromStart(String email, String password) throws InterruptedException {
        Activity signIn = openSignIn();
        ((TextView) signIn.findViewById(R.id.etEmail)).setText(email);
        ((TextView) signIn.findViewById(R.id.etPassword)).setText(password);
        tap(signIn.findViewById(R.id.btnSignIn));
        return start(waitForStarted());
    }

    /** Uploads a photo of the signed-in member through the app's client; returns the server's code. */
    public static int uploadPhoto(String url, String type, int main) throws Exception {
        PhotoBean photo = new PhotoBean();
        photo.setImageUrl(url);
        photo.setType(type);
        photo.setIsMainPhoto(main);
        return XClient.uploadPhoto(photo).execute().body().getCode();
    }

    /** A finger drawn down (1) or up (-1) over the middle of the view; the main thread is not run after it. */
    static void pull(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + direction * i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + direction * 400, 0));
    }
}
