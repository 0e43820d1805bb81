package app.wellelio.dating;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;
import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.model.RegisterBean;
import x.dating.api.response.PostLoginRes;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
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
}
