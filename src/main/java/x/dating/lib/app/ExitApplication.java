/*
 * Tracks opened activities in a shared static stack so they can be finished together. addActivity
 * pushes, and currentActivity returns the most recently added entry or null when empty. exit
 * finishes each entry oldest first, empties the stack and, with isKill, ends the process.
 */
package x.dating.lib.app;

import android.app.Activity;
import android.app.Application;

import java.util.Stack;

public class ExitApplication extends Application {
    private ExitApplication() {
    }

    private static ExitApplication instance = null;

    public static ExitApplication getInstance() {
        if (instance == null)
            instance = new ExitApplication();
        return instance;
    }

    public static Stack<Activity> activityStack = new Stack<Activity>();

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void exit() {
        exit(false);
    }

    public void exit(boolean isKill) {
        for (Activity activity : activityStack)
            activity.finish();
        activityStack.clear();
        if (isKill)
            System.exit(0);
    }

    public Activity currentActivity() {
        if (activityStack.size() > 0)
            return activityStack.lastElement();
        return null;
    }
}
