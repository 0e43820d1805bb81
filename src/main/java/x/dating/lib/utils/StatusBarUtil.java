package x.dating.lib.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class StatusBarUtil {
    /**
     * Views already moved below the status bar, so repeated calls move them only once.
     */
    private static final Set<View> mOffsetViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    /**
     * Lets the content (an image header) draw behind a status bar that is black with the given
     * alpha (0 clear, 255 opaque), and moves needOffsetView down by the status bar's height so
     * it stays below the bar. needOffsetView may be null.
     */
    public static void setTranslucentForImageView(Activity activity, int statusBarAlpha, View needOffsetView) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        if (needOffsetView == null || mOffsetViews.contains(needOffsetView)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) needOffsetView.getLayoutParams();
        params.topMargin += getStatusBarHeight(activity);
        needOffsetView.setLayoutParams(params);
        mOffsetViews.add(needOffsetView);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId == 0 ? 0 : activity.getResources().getDimensionPixelSize(resId);
    }
}
