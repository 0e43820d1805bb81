/*
 * Shows short messages as custom-view toasts built from a layout found by name (LAYOUT_RES), with
 * the message text coloured by a level flag. The many textToast overloads fill in defaults
 * (failure level, short duration, the app-wide XApp context, string resources) and end in
 * topToast, which inflates the view and shows it. The textToastOnce family builds its toast
 * separately and drops any call made less than MIN_INTERVAL_BETWEEN_TWO_TOAST ms after the last
 * one it showed. Both paths share one static Toast, mToast, which is cancelled and replaced on
 * every show, so a new message hides the one before it.
 */
package x.dating.lib.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import x.dating.lib.R;
import x.dating.lib.app.XApp;

public class XToast {

    /**
     * LENGTH_LONG (1) and LENGTH_SHORT (0) hold the same values as Toast.LENGTH_LONG and
     * Toast.LENGTH_SHORT, and are passed straight to setDuration.
     */
    public static int LENGTH_LONG = 1;
    /**
     * Only TOAST_LEVEL_SUCCESS is ever compared against, so every other level, this one included,
     * gets the error styling.
     */
    public static int TOAST_LEVEL_FAIL = -10;
    public static int TOAST_LEVEL_SUCCESS = 10;
    private static int LENGTH_SHORT;
    /**
     * Throttle window for textToastOnce in milliseconds; topToast ignores it.
     */
    private static long MIN_INTERVAL_BETWEEN_TWO_TOAST;
    private static String LAYOUT_RES;
    /**
     * Wall-clock time of the last toast shown by textToastOnce, shared across all callers and
     * starting at 0.
     */
    private static long timeOfLastToast;
    /**
     * The single toast currently showing, or null once cancelToast has run.
     */
    private static Toast mToast;

    static {
        LENGTH_SHORT = 0;
        MIN_INTERVAL_BETWEEN_TWO_TOAST = 2000;
        LAYOUT_RES = "popupSnackTop";
        timeOfLastToast = 0;
    }


    /**
     * Clearing mToast after cancel means the next show always builds a new Toast rather than
     * reusing the cancelled one.
     */
    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
            Log.e("ToastUtils", "销毁了");
        }
    }

    public static void textToast(Context context, CharSequence text) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        textToast(context, text, TOAST_LEVEL_FAIL);
    }

    public static void textToast(Context context, CharSequence text, int toastLevel) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        topToast(context, text, LENGTH_SHORT, toastLevel, 0);
    }

    public static void textToast(CharSequence text) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        textToast(text, TOAST_LEVEL_FAIL);
    }

    public static void textToast(CharSequence text, int x, int y) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        textToast(text, TOAST_LEVEL_FAIL, x, y);
    }

    /**
     * Overloads without a Context use XApp.getInstance(), so they rely on that instance being set.
     */
    public static void textToast(CharSequence text, int toastLevel) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        textToast(XApp.getInstance(), text, LENGTH_SHORT, toastLevel);
    }

    public static void textToast(CharSequence text, int toastLevel, int x, int y) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        textToast(XApp.getInstance(), text, LENGTH_SHORT, toastLevel, x, y);
    }

    /**
     * Resource-id overloads skip negative ids, such as the -1 that XVUtils.getResId returns for an
     * empty name, and resolve the rest to text through XVUtils.getString.
     */
    public static void textToast(Context context, int resId) {
        if (resId < 0) {
            return;
        }
        textToast(context, resId, TOAST_LEVEL_FAIL);
    }

    public static void textToast(Context context, int resId, int toastLevel) {
        if (resId < 0) {
            return;
        }
        textToast(context, XVUtils.getString(resId), toastLevel);
    }

    public static void textToast(int resId) {
        if (resId < 0) {
            return;
        }
        textToast(XVUtils.getString(resId));
    }

    public static void textToast(int resId, int toastLevel) {
        if (resId < 0) {
            return;
        }
        textToast(XVUtils.getString(resId), toastLevel);
    }

    public static void textToast(Context context, CharSequence text, int length,
                                 int toastLevel) {
        topToast(context, text, length, toastLevel, 0);
    }

    public static void textToast(Context context, CharSequence text, int length,
                                 int toastLevel, int x, int y) {
        topToast(context, text, length, toastLevel, 0, x, y);
    }

    private static void topToast(Context context, CharSequence text, int length,
                                 int toastLevel, int offsetY) {
        topToast(context, text, length, toastLevel, offsetY, 0, 0);
    }


    /**
     * Every topToast path ends here; offsetY becomes the toast's vertical offset from its gravity
     * edge.
     */
    private static void topToast(Context context, CharSequence text, int length,
                                 int toastLevel, int offsetY, int x, int y) {
        // Empty text, any text containing "Session expired" and a null context all return without
        // showing anything.
        if (TextUtils.isEmpty(text) || text.toString().contains("Session expired") || context == null) {
            return;
        }
        // Looks up the layout by name at runtime, so the layout must contain a TextView with id
        // tvPrompt or the findViewById result is null.
        int resId = XVUtils.loadResId(LAYOUT_RES, "layout");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(resId, null);
        TextView content = (TextView) view.findViewById(R.id.tvPrompt);
        content.setText(text);
        // A success level picks color_toast_right; any other value picks color_toast_error.
        int color = toastLevel == TOAST_LEVEL_SUCCESS ? XVUtils.getColor(R.color.color_toast_right) :
                XVUtils.getColor(R.color.color_toast_error);
        content.setTextColor(color);
        // Because cancelToast leaves mToast null, the check below builds a fresh Toast on every
        // call.
        cancelToast();
        if (mToast == null) {
            mToast = new Toast(context);
        }
        // The app_toast_gravity integer resource selects the position: 1 is top, 2 is centre, 3 is
        // bottom, and any other value falls back to top.
        int gravity = XVUtils.getInteger(R.integer.app_toast_gravity);
        switch (gravity) {
            case 1:
                gravity = Gravity.TOP;
                break;
            case 2:
                gravity = Gravity.CENTER;
                break;
            case 3:
                gravity = Gravity.BOTTOM;
                break;
            default:
                gravity = Gravity.TOP;
                break;
        }

        // Adding FILL_HORIZONTAL stretches the toast across the screen width, so the x offset is
        // passed as 0.
        gravity = Gravity.FILL_HORIZONTAL | gravity;
        mToast.setGravity(gravity, 0, offsetY);
        mToast.setDuration(length);
        mToast.setView(view);
        mToast.show();

    }

    public static void textToastOnce(Context context, CharSequence text) {
        textToastOnce(context, text, TOAST_LEVEL_FAIL);
    }

    public static void textToastOnce(Context context, CharSequence text, int toastLevel) {
        if (TextUtils.isEmpty("" + text)) {
            return;
        }
        textToastOnce(context, text, LENGTH_SHORT, toastLevel);
    }

    public static void textToastOnce(Context context, int resId) {
        textToastOnce(context, resId, TOAST_LEVEL_FAIL);
    }

    public static void textToastOnce(Context context, int resId, int toastLevel) {
        if (resId < 0) {
            return;
        }
        textToastOnce(context, XVUtils.getString(resId), LENGTH_SHORT, toastLevel);
    }

    public static void textToastOnce(int resId) {
        textToastOnce(resId, TOAST_LEVEL_FAIL);
    }

    public static void textToastOnce(int resId, int toastLevel) {
        textToastOnce(XApp.getInstance(), resId, toastLevel);
    }

    /**
     * Unlike topToast, this checks that XApp has an instance rather than that context is non-null,
     * and it always places the toast at the top.
     */
    public static void textToastOnce(Context context, CharSequence text, int length, int toastLevel) {
        if (XApp.getInstance() == null || TextUtils.isEmpty(text) || text.toString().contains("Session expired")) {
            return;
        }
        long cur = System.currentTimeMillis();
        // Example: a toast shown at t=10000 sets timeOfLastToast, so a call at t=11500 (1500 <
        // 2000) is dropped and one at t=12000 is shown.
        if (cur - timeOfLastToast < MIN_INTERVAL_BETWEEN_TWO_TOAST) {
            return;
        }
        // The timestamp is stored before the view is built, so the interval starts even if
        // inflation fails afterwards.
        timeOfLastToast = cur;
        int resId = XVUtils.getResId(LAYOUT_RES, "layout");
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(resId, null);
        LinearLayout llContent = (LinearLayout) view.findViewById(R.id.lnlContent);
        TextView content = (TextView) view.findViewById(R.id.tvPrompt);
        content.setText(text);
        // Success shows the text_right colour as the lnlContent background; other levels keep the
        // layout's own background.
        if (toastLevel == TOAST_LEVEL_SUCCESS) {
            llContent.setBackgroundResource(R.color.text_right);
        }
        cancelToast();
        if (mToast == null) {
            mToast = new Toast(context);
        }
        mToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(view);
        mToast.show();

    }
}
