/*
 * Works out whether the app is visible or in front by comparing static counters bumped on each
 * activity start, stop, resume and pause, and reacts when the user returns after leaving. A stop
 * on a signed-in screen while nothing is visible or the screen is off marks the app as
 * backgrounded. A later resume, at most once per five minutes, checks rating eligibility. If the
 * app has come back to the front, it reconnects the message server and signs in again.
 */
package x.dating.lib.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.List;

import x.dating.lib.afinal.ACache;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.RateUsUtils;

public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * The counters only grow during the process lifetime and only their differences matter, e.g.
     * three starts and three stops means no activity is visible.
     */
    private static int started = 0;
    private static int stopped = 0;
    private static int resumed = 0;
    private static int paused = 0;
    /**
     * Set by onActivityStopped and cleared by onActivityResumed, linking a departure to the next
     * return.
     */
    private boolean isBackground = false;

    public void onActivityStarted(Activity activity) {
        LifeCycleHandler.started++;
    }

    public void onActivityResumed(Activity activity) {
        LifeCycleHandler.resumed++;
        //The activity has become visible (it is now "resumed").
        ACache aCache = ACache.get(XApp.getInstance());
        String lastRefreshTime = aCache.getAsString("local_token_expiration_time");
        // On the first resume with no stored time, the current time is stored, so the check below
        // sees a gap of zero and returns early.
        if (TextUtils.isEmpty(lastRefreshTime)) {
            lastRefreshTime = System.currentTimeMillis() + "";
            aCache.put("local_token_expiration_time", lastRefreshTime);
        }
        long lastInterval = Long.parseLong(lastRefreshTime);
        long now = System.currentTimeMillis();
        // Throttle: a stored 1,000,000 ms and now 1,200,000 ms is a 200,000 ms gap, under 300,000,
        // so nothing else runs. Past five minutes the stamp moves to now and the checks proceed;
        // isBackground stays set until a resume gets through.
        if (now - lastInterval < 60 * 5 * 1000) {//inner interval 5min
            return;
        } else {
            aCache.put("local_token_expiration_time", now + "");
        }
        RateUsUtils.getCanRate();
        if (isBackground && isApplicationInForeground()) {
            isBackground = false;
            if (isLogin(activity)) {
                CUserBean user = XApp.getInstance().getCachedUser();
                IMessageManager mgr = (IMessageManager) RouteM.get("MessageManagerImp");
                if (user != null && mgr != null && !mgr.isConnectedServer()) {
                    mgr.connectServer();
                }
                AppUtils.doLogin();
            }
        }
    }

    public void onActivityPaused(Activity activity) {
        LifeCycleHandler.paused++;
    }

    /**
     * Returns false for the sign-in, sign-up and splash screens, matched by simple class name, so
     * leaving or returning to them never triggers the background handling.
     */
    private boolean isLogin(Activity activity) {
        String activeClass = activity.getClass().getSimpleName();
        if ((!TextUtils.isEmpty("SignInActivity") && "SignInActivity".equals(activeClass))//SignInActivity
                || (!TextUtils.isEmpty("SignUpActivity") && "SignUpActivity".equals(activeClass))//SignUpActivity
                || (!TextUtils.isEmpty("SplashActivity") && "SplashActivity".equals(activeClass))//SplashActivity
        ) {
            return false;
        }
        return true;
    }

    public void onActivityStopped(Activity activity) {
        // Counted before the visibility check, so when the last visible activity stops, started
        // equals stopped and isApplicationVisible reports false.
        LifeCycleHandler.stopped++;
        if (!isCamera()) {
            if (isLogin(activity)) {
                if (!isApplicationVisible() || isScreenOff()) {
                    isBackground = true;
                }
            }
        }
    }

    public boolean isScreenOff() {
        PowerManager pm = (PowerManager) XApp.getInstance().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        if (isScreenOn) {
            return false;//already interactive
        } else {
            return true;//already non-interactive
        }
    }

    public static boolean isApplicationVisible() {
        return LifeCycleHandler.started > LifeCycleHandler.stopped;
    }

    public static boolean isApplicationInForeground() {
        return LifeCycleHandler.resumed > LifeCycleHandler.paused;
    }

    public static boolean isApplicationBroughtToBackground() {
        try {
            ActivityManager am = (ActivityManager) XApp.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Looks only at the top task; any exception, such as a missing service, answers false.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).topActivity;
                if (!topActivity.getPackageName().equals(XApp.getInstance().getApplicationContext().getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onActivityDestroyed(Activity activity) {
    }

    private boolean isCamera() {
        return false;
    }
}
