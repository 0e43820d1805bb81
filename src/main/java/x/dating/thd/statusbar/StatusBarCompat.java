package x.dating.thd.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets the status bar colour of an activity or dialog window, and whether its icons are dark
 * (lightStatusBar, honoured from API 23). Other system UI flags on the window are kept.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int statusColor, boolean lightStatusBar) {
        setStatusBarColor(activity.getWindow(), statusColor, lightStatusBar);
    }

    public static void setStatusBarColor(Window window, int statusColor, boolean lightStatusBar) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
