/*
 * Asks for the current password and checks it locally before letting a caller go on. The
 * construction order matters: RInject fills in the layout id, the layout is inflated and set as
 * content, XInject binds the view fields, and only then are the input and width set up. Done
 * hashes the input with MD5 and compares it with the password stored on the cached user. On a
 * match it calls OnValidatePasswordResult.onSuccess and then dismisses the dialog. The
 * forgot-password branch dismisses the dialog and routes to ForgotPasswordActivity.
 */
package x.dating.basic.settings.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import x.dating.api.utils.Md5Utils;
import x.dating.basic.R;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.InputMethodUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

public class EnterPasswordDialog extends Dialog {

    @XResource
    private int dialogPassword;

    @XView
    private FrameLayout rlRootView;

    @XView
    private EditText etPassword;

    @XView
    private TextView tvForgotPass;

    @XView
    private Button btnCancel;

    @XView
    private Button btnDone;

    private boolean isShowPassword;

    private Context mContext;

    public interface OnValidatePasswordResult {
        void onSuccess();
    }

    private OnValidatePasswordResult onValidatePasswordResult;

    public void setOnValidatePasswordResult(OnValidatePasswordResult l) {
        this.onValidatePasswordResult = l;
    }


    public EnterPasswordDialog(Context context) {
        this(context, R.style.Theme_AlertDialogStyle);
    }

    public EnterPasswordDialog(Context context, int themeResId) {
        super(context, themeResId);

        mContext = context;

        // Must run before the inflate, because dialogPassword holds no layout id until it is
        // injected.
        RInject.getInstance().inject(this);
        getWindow().getAttributes().windowAnimations = R.style.ClearPatternAnim;
        View view = LayoutInflater.from(context).inflate(dialogPassword, null);
        setContentView(view);
        // Binds the view fields after setContentView; initView and initPos dereference them, so
        // they must come after this line.
        XInject.getInstance().inject(this, view);

        initView();
        initPos();
    }

    private void initView() {
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Defers the keyboard request by 200 ms, so it runs after the constructor has returned
        // rather than while the dialog is still being built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodUtils.showSoftKeyboard(mContext);
            }
        }, 200L);
    }

    private void initPos() {
        DisplayMetrics dm = XVUtils.getDisplayMetrics();
        // Width is 80% of the screen, for example 1080 px gives 864 px; height wraps the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT);
        rlRootView.setLayoutParams(params);
    }

    @XClick(ids = {"btnPassword", "btnCancel", "btnDone"})
    public void onClick(View view) {
        int id = view.getId();
        if (XVUtils.isFastClick()) return;
        if (id == R.id.btnPassword) {
            dismiss();
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        } else if (id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.btnDone) {
            httpValidatePass();
        }
    }

    private void httpValidatePass() {
        String password = etPassword.getText().toString();
        // Rejects empty input or anything shorter than 6 characters, for example "12345", without
        // hashing it.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            XToast.textToastOnce(R.string.tips_pass_input_error);
            return;
        }

        String newMD5Pass = Md5Utils.getMD5(password);
        String oldMD5Pass = XApp.getInstance().getCachedUser().getPassword();
        // Case is ignored, so an uppercase and a lowercase hex digest of the same bytes count as
        // equal.
        if (newMD5Pass.equalsIgnoreCase(oldMD5Pass)) {
            if (null != onValidatePasswordResult) {
                // The callback runs before dismiss, while the dialog is still showing.
                onValidatePasswordResult.onSuccess();
            }
            dismiss();
        } else {
            XToast.textToast(R.string.tips_incorrect_password);
        }
    }

    @Override
    public void dismiss() {
        // Every close path passes through here, including cancel, success and the forgot-password
        // route, so the keyboard is always hidden before the window goes away.
        InputMethodUtils.hideSoftKeyboardIfShow(this);
        super.dismiss();
    }

}
