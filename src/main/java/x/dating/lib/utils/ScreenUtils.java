/*
 * Screen size, dp conversion and keyboard hiding, all read from the application's resources.
 */
package x.dating.lib.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

import x.dating.lib.app.XApp;

public class ScreenUtils {

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dip2px(int dp) {
        // For example, 10dp at density 2.625 gives 26.25 + 0.5 = 26.75, which truncates to 26.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        InputMethodUtils.hideSoftKeyboardIfShow(activity);
    }

    private static DisplayMetrics getDisplayMetrics() {
        return XApp.getInstance().getResources().getDisplayMetrics();
    }
}
