package x.dating.lib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {

    /**
     * Shows the keyboard for the focused input. Nothing happens when an activity already shows
     * it, so a second call does not toggle it away.
     */
    public static void showSoftKeyboard(Context context) {
        if (context instanceof Activity && isImeShow((Activity) context)) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftKeyboardIfShow(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftKeyboard(view);
        }
    }

    public static void hideSoftKeyboardIfShow(Dialog dialog) {
        View view = dialog.getCurrentFocus();
        if (view != null) {
            hideSoftKeyboard(view);
        }
    }

    /**
     * The keyboard counts as shown when it covers more than a quarter of the window.
     */
    public static boolean isImeShow(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        return rootView.getHeight() - rect.bottom > rootView.getHeight() / 4;
    }
}
