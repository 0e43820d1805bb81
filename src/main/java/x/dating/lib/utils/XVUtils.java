/*
 * Static helpers that read resources, display metrics and system services through the app-wide
 * XApp instance, so XApp.getInstance() must be set before any of them are called. Besides plain
 * resource getters, XVUtils resolves layouts by name (with a fallback prefix from PreManager,
 * which XToast uses to find its layout), converts between dp, sp and px, throttles rapid clicks
 * and checks whether an EditText can scroll. It also attaches a QBadgeView to a view once and
 * keeps it in the view's tag, and builds ColorStateLists from a fixed order of states.
 * lastClickTime is the only mutable shared state.
 */
package x.dating.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.io.File;

import x.dating.lib.app.XApp;
import x.dating.lib.badgeview.QBadgeView;
import x.dating.lib.inject.PreManager;

/**
 * any methods which can not found their specific type in else current utils.
 */

public class XVUtils {


    /**
     * Time of the last click accepted by isFastClick; it is shared by every caller, so clicks on
     * different views throttle each other.
     */
    private static long lastClickTime;

    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: a click at t=1000 returns false and stores 1000; one at t=1300 (gap 300)
        // returns true and stores nothing; one at t=1450 (gap 450) returns false. A gap of 0 or
        // less, e.g. after a clock change, also counts as not fast.
        if (timeD < 400 && timeD > 0) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment, not here.
     */
    public static <T> T findViewById(Activity activity, int resId) {
        return (T) activity.findViewById(resId);
    }


    public static <T> T findViewById(View activity, int resId) {
        return (T) activity.findViewById(resId);
    }


    /**
     * 解决edittext和scrollview滑动的冲突
     */
    public static boolean canVerticalScroll(EditText edittext) {
        //滚动的距离
        int scrollY = edittext.getScrollY();
        //控件内容的总高度
        int scrollRange = edittext.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = edittext.getHeight() - edittext.getCompoundPaddingTop() - edittext.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Content and visible area are exactly the same height, so there is nothing to scroll.
        if (scrollDifference == 0) {
            return false;
        }
        // Example: content 500 px and visible 300 px gives a difference of 200; scrollY 0 returns
        // true (0 < 199), and any scrollY above 0 returns true. If the content is smaller, e.g.
        // 200 in 300, the difference is -100 and scrollY 0 returns false.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }


    public static int getInteger(int resId) {
        return XApp.getInstance().getResources().getInteger(resId);
    }

    public static String getString(int key) {
        String result = XApp.getInstance().getResources().getString(key);
        return result;
    }


    public static String[] getStringArray(int resId) {
        return XApp.getInstance().getResources().getStringArray(resId);
    }


    /**
     * Format arguments are passed through unchanged unless they are Integers above the threshold,
     * which become their string text first. Example: format "%1$s: %2$d" with a string id and 3
     * yields that string, a colon and 3.
     */
    public static String getString(int key, Object... formatArgs) {
        Resources resources = XApp.getInstance().getResources();
        // Arguments are copied into a new array so the caller's array is never altered by the
        // replacement.
        Object[] copy = new Object[formatArgs.length];
        int start = 0;
        Object value = null;
        for (Object arg : formatArgs) {
            value = arg;
            if (arg instanceof Integer) {
                Integer i = (Integer) arg;
                // integers above the app resource id base are resolved as string resources
                if (i > 0x7F000000) {
                    value = getString((int) i);
                }
            }
            copy[start++] = value;
        }
        String format = resources.getString(key);

        return String.format(format, copy);
    }


    public static int getColor(int key) {
        return (ContextCompat.getColor(XApp.getInstance(), key));
    }

    public static ColorStateList getColorStateList(int color) {
        ColorStateList colorStateList = ContextCompat.getColorStateList(XApp.getInstance(), color);
        return colorStateList;
    }

    /**
     * Returns -1 for an empty name and otherwise the identifier from getIdentifier, which is 0
     * when neither the plain nor the prefixed name is found.
     */
    public static int getResId(String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        // The name is run through StringUtils.splitByUpperCase before lookup, so callers pass
        // names such as "popupSnackTop" in their camel-case form.
        name = StringUtils.splitByUpperCase(name);
        int resId = XApp.getInstance().getResources().getIdentifier(name, type, XApp.getInstance().getPackageName());
        if (resId <= 0) {
            String pre = PreManager.getInstance().getLayoutPre();
            // The prefix from PreManager is added only if it is non-empty and the name does not
            // already start with it, so a second lookup never doubles the prefix.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pre) && !name.startsWith(pre)) {
                name = pre + name;
            }
            resId = XApp.getInstance().getResources().getIdentifier(name, type, XApp.getInstance().getPackageName());
        }
        return resId;
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(XApp.getInstance(), resId);
    }

    public static int getDimensionPixelSize(int resId) {
        return XApp.getInstance().getResources().getDimensionPixelSize(resId);
    }

    public static boolean getBoolean(int resId) {
        return XApp.getInstance().getResources().getBoolean(resId);
    }

    public static float getDensity() {
        return XApp.getInstance().getResources().getDisplayMetrics().density;
    }


    public static Bitmap getBitmap(int resId) {
        return BitmapFactory.decodeResource(XApp.getInstance().getResources(), resId);
    }

    public static DisplayMetrics getDisplayMetrics() {
        return XApp.getInstance().getResources().getDisplayMetrics();
    }

    public static int getScreenHeight() {
        Display display = ((WindowManager) XApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    public static int getScreenWidth() {
        Display display = ((WindowManager) XApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.x;
    }

    public static int px2dip(float pxValue) {
        final float scale = XApp.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; at density
        // 2.0, 15 px gives 7.5 + 0.5 = 8 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        final float scale = XApp.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * TypedValue applies the user's font scale as well as density, so the result changes with the
     * system text size setting.
     */
    public static int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, XApp.getInstance().getResources().getDisplayMetrics());
    }

    public static String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return XApp.getInstance().getResources().getQuantityString(id, quantity, formatArgs);
    }

    public static Uri getUriForRes(int resId) throws Resources.NotFoundException {
        return Uri.parse("res" +
                "://" + XApp.getInstance().getPackageName() + File.separator + resId);
    }

    /**
     * The badge is stored in the view's tag, so the tag must be unused or already hold a
     * QBadgeView, or the cast throws ClassCastException. Gravity and offset apply only when the
     * badge is first created; later calls only update the number.
     */
    public static QBadgeView makeBadgeView(Context context, final View view, int gravity, float offset, int count) {
        QBadgeView q = (QBadgeView) view.getTag();
        if (q == null) {
            q = new QBadgeView(context);
            q.setBadgeGravity(gravity);
            q.setBadgeTextSize(8, true);
            q.setGravityOffset(offset, 0, true);
            // A count of zero or less is clamped to 0, which QBadgeView treats as hiding the
            // number.
            q.bindTarget(view).setBadgeNumber((count <= 0 ? 0 : count));
            view.setTag(q);
        }
        if (count <= 0) {
            q.setBadgeNumber(0);
        } else {
            q.setBadgeNumber(count);
        }
        return q;
    }

    public static QBadgeView makeBadgeView(Context context, final View view, int gravity, int count) {
        return makeBadgeView(context, view, gravity, 0, count);
    }

    public static QBadgeView makeBadgeView(Context context, final View view, int count) {
        return makeBadgeView(context, view, Gravity.END | Gravity.TOP, count);
    }

    /**
     * ColorStateList picks the first state set that matches, so the order decides the colour.
     * Pressed and enabled gives pressedColor; enabled and focused gives selectedColor; any other
     * enabled state gives normalColor; a focused disabled view gives selectedColor; a disabled
     * view whose window has focus gives disableColor.
     */
    public static ColorStateList toColorStateList(int normalColor, int pressedColor, int selectedColor, int disableColor) {
        int[] names = new int[]{pressedColor, selectedColor, normalColor,
                selectedColor, disableColor, normalColor};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        // An empty state set matches anything, so normalColor is the fallback when nothing above
        // matches.
        states[5] = new int[]{};
        ColorStateList colorList = new ColorStateList(states, names);
        return colorList;
    }

    /**
     * Here the selected colour is the pressed colour and the disabled colour is the normal colour.
     */
    public static ColorStateList toColorStateList(int normalColor, int pressedColor) {

        return toColorStateList(normalColor, pressedColor, pressedColor, normalColor);

    }

    /**
     * An empty type defaults to "layout" before the name lookup in getResId.
     */
    public static int loadResId(String name, String type) {
        if (TextUtils.isEmpty(type)) {
            type = "layout";
        }
        return getResId(name, type);
    }


    /**
     * The height comes from the measured ink bounds of this exact text, so strings without
     * ascenders or descenders return a smaller height than the font's line height.
     */
    public static int getTextHeight(TextPaint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }
}
