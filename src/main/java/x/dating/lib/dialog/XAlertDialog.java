/*
 * Builds and shows a custom alert dialog through a chained API. The constructor runs RInject,
 * builder() inflates the layout and creates the inner MyDialog, the setters fill in the icon,
 * title, message and up to two buttons, and show() adjusts separators, button backgrounds and
 * title layout before displaying. builder() must run before any other setter, because those
 * setters dereference the views and mDialog that builder() assigns. The isShowing flag is shared
 * with MyDialog, which clears it on every dismissal. MyDialog reads the back listener when Back is
 * pressed.
 */
package x.dating.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import x.dating.lib.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.utils.XVUtils;

public class XAlertDialog {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout lnlAlertDialogRootView;
    private ImageView ivAlertDialogIcon;
    private TextView tvAlertDialogTitle, tvAlertDialogMsg;
    private Button btnAlertDialogPositive, btnAlertDialogNegative;
    private View vAlertDialogVSep, vAlertDialogDriverLine;
    private OnPressBackListener backListener;
    /**
     * Tracked apart from mDialog.isShowing(): show() sets it, and both dismiss() and
     * MyDialog.dismiss() clear it.
     */
    private boolean isShowing = false;
    /**
     * Set by the setPositiveButton/setNegativeButton overloads and never reset. show() reads both
     * flags to choose the separator visibility and which lone button gets the single-button
     * background.
     */
    private boolean isPositiveButtonShowing = false;
    private boolean isNegativeButtonShowing = false;
    /**
     * When true, show() always hides the vertical separator and shows the divider line, instead of
     * deciding from the button count.
     */
    private boolean isThemeSingleButton = false;

    /**
     * These ints hold the resource ids that builder(), show() and setTitleBg() use. The
     * constructor's RInject call runs before any of those methods can.
     */
    @XResource(type = "drawable")
    private int selectorAlertSingleButton; // alert-dialog中的按钮底色
    @XResource
    private int dialogCustomAlert; // alert-dialog自定义样式
    @XResource(type = "drawable")
    private int shapeAlertTitleBg, shapeAlertTitleBgWhite;


    public XAlertDialog(Context mContext) {
        this.mContext = mContext;
        RInject.getInstance().inject(this);
    }

    /**
     * Must be called once right after construction. It inflates the layout, binds every view field
     * and creates mDialog. Calling any other setter first dereferences null fields, and calling it
     * again replaces the views and dialog, dropping earlier settings.
     */
    public XAlertDialog builder() {
        // Inflated with a null parent, so the root's layout params are set explicitly below.
        View view = LayoutInflater.from(mContext).inflate(dialogCustomAlert, null);
        lnlAlertDialogRootView = (LinearLayout) view.findViewById(R.id.lnlAlertDialogRootView);
        ivAlertDialogIcon = (ImageView) view.findViewById(R.id.ivAlertDialogIcon);
        tvAlertDialogTitle = (TextView) view.findViewById(R.id.tvAlertDialogTitle);
        tvAlertDialogMsg = (TextView) view.findViewById(R.id.tvAlertDialogMsg);
        btnAlertDialogNegative = (Button) view.findViewById(R.id.btnAlertDialogNegative);
        vAlertDialogVSep = view.findViewById(R.id.vAlertDialogVSep);
        vAlertDialogDriverLine = view.findViewById(R.id.vAlertDialogDriverLine);
        btnAlertDialogPositive = (Button) view.findViewById(R.id.btnAlertDialogPositive);

        // MyDialog is used so that every dismissal clears isShowing and Back presses can be routed
        // to backListener.
        mDialog = new MyDialog(mContext, R.style.Theme_AlertDialogStyle);
        mDialog.setContentView(view);
        // Outside touches do not cancel by default; setCanceledOnTouchOutside() can change this
        // after builder().
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false leaves each key event to the dialog's normal handling, so Back
                // still reaches MyDialog.onBackPressed().
                return false;
            }
        });
        // Width is 80% of the screen width, height wraps content. For example, a 1080 px wide
        // screen gives (int)(1080 * 0.8) = 864 px.
        lnlAlertDialogRootView.setLayoutParams(new FrameLayout.LayoutParams((int) (XVUtils.getScreenWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public XAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public XAlertDialog setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mDialog.setOnCancelListener(listener);
        return this;
    }

    public XAlertDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
        return this;
    }

    /**
     * When set, MyDialog.onBackPressed() calls this listener instead of the default back
     * behaviour, so the listener decides whether the dialog closes.
     */
    public XAlertDialog setOnPressBackListener(OnPressBackListener backListener) {
        this.backListener = backListener;
        return this;
    }

    public XAlertDialog setIcon(Drawable drawable) {
        return setIconWithTheme(drawable,false);
    }

    /**
     * Making the icon visible also changes which title layout show() picks. With isSetThemeColor,
     * the drawable is tinted colorPrimary using SRC_IN, which keeps its alpha shape.
     */
    public XAlertDialog setIconWithTheme(Drawable drawable, boolean isSetThemeColor) {
        ivAlertDialogIcon.setVisibility(View.VISIBLE);
        ivAlertDialogIcon.setImageDrawable(drawable);
        if (isSetThemeColor) {
            ivAlertDialogIcon.setColorFilter(XVUtils.getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
        return this;
    }

    public XAlertDialog setIconSize(int width, int height) {
        // Edits the icon's existing LinearLayout params object in place; the cast assumes the
        // icon's parent is a LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivAlertDialogIcon.getLayoutParams();
        lp.width = width;
        lp.height = height;
        return this;
    }

    public TextView getAlertDialogTitle() {
        return tvAlertDialogTitle;
    }

    /**
     * Null or empty text is ignored and the title keeps the layout's visibility, whereas the int
     * overload always shows the title.
     */
    public XAlertDialog setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tvAlertDialogTitle.setVisibility(View.VISIBLE);
            tvAlertDialogTitle.setText(title);
        }
        return this;
    }

    /**
     * The value goes through XVUtils.getColor, the same call setIconWithTheme makes with
     * R.color.colorPrimary.
     */
    public XAlertDialog setTitleColor(int color) {
        tvAlertDialogTitle.setTextColor(XVUtils.getColor(color));
        return this;
    }

    public XAlertDialog setTitle(int resId) {
        tvAlertDialogTitle.setVisibility(View.VISIBLE);
        tvAlertDialogTitle.setText(resId);
        return this;
    }

    public XAlertDialog setMsg(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            tvAlertDialogMsg.setVisibility(View.VISIBLE);
            tvAlertDialogMsg.setText(msg);
        }
        return this;
    }

    /**
     * LinkMovementMethod lets ClickableSpans in the text respond to taps. Unlike the String
     * overload, this one shows the message even for empty text.
     */
    public XAlertDialog setMsg(Spannable spannable) {
        tvAlertDialogMsg.setVisibility(View.VISIBLE);
        tvAlertDialogMsg.setMovementMethod(LinkMovementMethod.getInstance());
        tvAlertDialogMsg.setText(spannable);
        return this;
    }

    public XAlertDialog setMsg(int resId) {
        tvAlertDialogMsg.setVisibility(View.VISIBLE);
        tvAlertDialogMsg.setText(resId);
        return this;
    }

    public XAlertDialog setMsgColor(int color) {
        tvAlertDialogMsg.setTextColor(XVUtils.getColor(color));
        return this;
    }

    public XAlertDialog setMsgSize(int size) {
        // size is in scale-independent pixels, so it follows the user's font-scale setting.
        tvAlertDialogMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public XAlertDialog setMsgAppearance(int resId) {
        tvAlertDialogMsg.setTextAppearance(mContext, resId);
        return this;
    }

    public TextView getMsgTextView() {
        return tvAlertDialogMsg;
    }

    public XAlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    /**
     * Each click runs the caller's listener (if any) and then always dismisses, so the listener
     * cannot keep the dialog open. Calling this again replaces both the label and the click
     * handler.
     */
    public XAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        isPositiveButtonShowing = true;
        btnAlertDialogPositive.setVisibility(View.VISIBLE);
        btnAlertDialogPositive.setText(text);
        btnAlertDialogPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public XAlertDialog setPositiveButton(int textId, final View.OnClickListener listener) {
        setPositiveButton(XVUtils.getString(textId), listener);
        return this;
    }

    /**
     * isGoldText toggles fake bold on the button's paint before the label is set; passing a null
     * Boolean throws on unboxing.
     */
    public XAlertDialog setPositiveButton(String text, Boolean isGoldText, final View.OnClickListener listener) {
        btnAlertDialogPositive.getPaint().setFakeBoldText(isGoldText);
        setPositiveButton(text, listener);
        return this;
    }

    public XAlertDialog setPositiveButton(int textId, Boolean isGoldText, final View.OnClickListener listener) {
        setPositiveButton(XVUtils.getString(textId), isGoldText, listener);
        return this;
    }

    /**
     * Mirrors setPositiveButton: it marks the negative button as shown, and each click runs the
     * listener and then dismisses.
     */
    public XAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        isNegativeButtonShowing = true;
        btnAlertDialogNegative.setVisibility(View.VISIBLE);
        btnAlertDialogNegative.setText(text);
        btnAlertDialogNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public XAlertDialog setNegativeButton(int textId, final View.OnClickListener listener) {
        setNegativeButton(XVUtils.getString(textId), listener);
        return this;
    }

    public XAlertDialog setNegativeButton(String text, Boolean isGoldText, final View.OnClickListener listener) {
        btnAlertDialogNegative.getPaint().setFakeBoldText(isGoldText);
        setNegativeButton(text, listener);
        return this;
    }

    public XAlertDialog setNegativeButton(int textId, Boolean isGoldText, final View.OnClickListener listener) {
        setNegativeButton(XVUtils.getString(textId), isGoldText, listener);
        return this;
    }

    public XAlertDialog setIsThemeSingleButton(Boolean isThemeSingleButton) {
        this.isThemeSingleButton = isThemeSingleButton;
        return this;
    }

    /**
     * Returns without changes when the context is an XActivity reporting isFinished(), so nothing
     * is shown for a finished screen and isShowing stays as it was.
     */
    public void show() {
        if (mContext instanceof XActivity) {
            if (((XActivity) mContext).isFinished()) {
                return;
            }
        }
        // Example: with only the negative button set, the separator is GONE and that button gets
        // selectorAlertSingleButton. With both buttons set, the separator is VISIBLE and both
        // backgrounds are left untouched.
        if (!isThemeSingleButton) { // 非单按钮样式
            // 显示或隐藏分隔线
            if (isPositiveButtonShowing && isNegativeButtonShowing) {
                vAlertDialogVSep.setVisibility(View.VISIBLE);
            } else {
                vAlertDialogVSep.setVisibility(View.GONE);
            }
            // 单按钮样式时底色为色值
            if (isNegativeButtonShowing && !isPositiveButtonShowing) {
                btnAlertDialogNegative.setBackgroundResource(selectorAlertSingleButton);
            }
            if (!isNegativeButtonShowing && isPositiveButtonShowing) {
                btnAlertDialogPositive.setBackgroundResource(selectorAlertSingleButton);
            }
        } else {
            // Single-button theme: the vertical separator is always hidden and the horizontal
            // divider shown. The lone-button background rule is the same as in the other branch.
            vAlertDialogVSep.setVisibility(View.GONE);
            vAlertDialogDriverLine.setVisibility(View.VISIBLE);
            //单按钮样式时底色为色值
            if (isNegativeButtonShowing && !isPositiveButtonShowing) {
                btnAlertDialogNegative.setBackgroundResource(selectorAlertSingleButton);
            }
            if (!isNegativeButtonShowing && isPositiveButtonShowing) {
                btnAlertDialogPositive.setBackgroundResource(selectorAlertSingleButton);
            }
        }
        // 设置parama
        String title = tvAlertDialogMsg.getText().toString();
        // The local named title holds the message text and content holds the title text; the
        // conditions below test those values.
        String content = tvAlertDialogTitle.getText().toString();
        LinearLayout.LayoutParams titleLp = (LinearLayout.LayoutParams) tvAlertDialogTitle.getLayoutParams();
        LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) tvAlertDialogMsg.getLayoutParams();
        // Three cases are handled. Title only with the icon GONE gets the white title background.
        // Icon, title and message give the title wrap-content height, 20dp side padding and the
        // white background. Icon and message without a title give the message 20dp side margins
        // and a 25dp bottom margin. Any other mix, including an INVISIBLE icon, keeps the layout's
        // defaults.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && ivAlertDialogIcon.getVisibility() == View.GONE) {
            setTitleBg(false);
        } else if (ivAlertDialogIcon.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
            titleLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvAlertDialogTitle.setLayoutParams(titleLp);
            tvAlertDialogTitle.setPadding(XVUtils.dip2px(20), 0, XVUtils.dip2px(20), 0);
            setTitleBg(false);
        } else if (ivAlertDialogIcon.getVisibility() == View.VISIBLE && TextUtils.isEmpty(content) && !TextUtils.isEmpty(title)) {
            contentLp.setMargins(XVUtils.dip2px(20), 0, XVUtils.dip2px(20), XVUtils.dip2px(25));
            tvAlertDialogMsg.setLayoutParams(contentLp);
        }
        // 防止dialog已经showing仍执行show
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }

        // The flag is set even when the dialog was already showing; MyDialog clears it whenever
        // the dialog is dismissed.
        isShowing = true;
    }

    /**
     * Every call in this class passes false, which picks the white shape; true would pick
     * shapeAlertTitleBg.
     */
    private void setTitleBg(boolean isColor) {
        if (!isColor) {
            tvAlertDialogTitle.setBackgroundResource(shapeAlertTitleBgWhite);
        } else {
            tvAlertDialogTitle.setBackgroundResource(shapeAlertTitleBg);
        }
    }

    public XAlertDialog setTitleBackgorund(Drawable drawable) {
        tvAlertDialogTitle.setBackground(drawable);
        return this;
    }

    /**
     * Like show(), this does nothing for a finished XActivity, so isShowing then stays true.
     */
    public void dismiss() {
        if (mContext instanceof XActivity) {
            if (((XActivity) mContext).isFinished()) {
                return;
            }
        }
        mDialog.dismiss();
        isShowing = false;
    }

    /**
     * Reports the shared flag rather than mDialog.isShowing(). Because the flag is cleared in
     * MyDialog.dismiss(), it also turns false after button clicks and cancels.
     */
    public boolean isShowing() {
        return isShowing;
    }

    public interface OnPressBackListener {
        void onBack(Dialog dialog);
    }

    /**
     * A non-static inner class so it can clear the outer isShowing and read backListener. Button
     * clicks, the outer dismiss() and cancellation all end in this dismiss() override.
     */
    private class MyDialog extends Dialog {

        public MyDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void dismiss() {
            super.dismiss();
            isShowing = false;
        }

        @Override
        public void onBackPressed() {
            // With no listener, the default behaviour applies, which cancels the dialog only when
            // it is cancelable.
            if (backListener == null) {
                super.onBackPressed();
            } else {
                backListener.onBack(this);
            }
        }
    }


    /**
     * show() rewrites the vertical separator's visibility every time. A value set here before
     * show() therefore lasts only for the divider line, and only when the single-button theme is
     * off.
     */
    public XAlertDialog setDividerVisible(int visibility){
        vAlertDialogDriverLine.setVisibility(visibility);
        vAlertDialogVSep.setVisibility(visibility);
        return this;
    }

}
