/*
 * A full-screen login form view. Clicks, the keyboard's Go or Done action, per-field text watchers
 * and focus listeners all feed into it. Text watchers and focus listeners keep each field's clear
 * button in step with its content. A login validates the email and password, posts an asynchronous
 * request, caches the returned user, and then routes either to photo upload or to the main screen.
 * The host learns of progress through an optional SignCallback. The constructor's order matters:
 * the layout resource is resolved before it is inflated, and views are bound after inflation so
 * that initUI can use them.
 */
package x.dating.basic.sign.widget;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.PostLoginRes;
import x.dating.api.response.XResp;
import x.dating.api.utils.Md5Utils;
import x.dating.basic.R;
import x.dating.basic.sign.utils.SignUtils;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.google.fcm.XPushM;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.NetworkUtil;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

public class SignInLayout extends FrameLayout implements TextView.OnEditorActionListener {

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PASSWORD = 1;
    private Context mContext;

    @XView
    private View ivShownPass, ivClearPassword, ivClearEmail;

    @XView
    protected EditText etEmail;
    @XView
    protected EditText etPassword;

    @XView
    private ViewGroup mTopLayout;

    @XResource
    private int lytSignIn;

    /**
     * Tracks whether the password is shown as plain text; only the ivShownPass branch flips it.
     */
    private boolean isShowPassword;

    /**
     * May stay null; every use below checks it first.
     */
    private SignCallback signCallback;

    public void setSignCallback(SignCallback signCallback) {
        this.signCallback = signCallback;
    }

    public SignInLayout(Context context) {
        this(context, null, -1);
    }

    public SignInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SignInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Fills lytSignIn, which the inflate call two lines down needs; without this step the
        // inflate would get an unresolved id.
        RInject.getInstance().inject(this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(lytSignIn, this);
        // Binds the @XView fields and @XClick handlers to the freshly inflated views; initUI would
        // dereference unbound fields if this ran later.
        XInject.getInstance().inject(this, this);
        initUI();
    }

    private void initUI() {
        // The watcher's constructor registers itself on the field, so the instance does not need
        // to be kept.
        new CustomTextWatcher(etEmail, TYPE_EMAIL);
        new CustomTextWatcher(etPassword, TYPE_PASSWORD);
        etEmail.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_EMAIL));
        etPassword.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_PASSWORD));
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);
    }

    public void setEmail(String email) {
        if (!TextUtils.isEmpty(email)) {
            etEmail.setText(email);
            etEmail.setSelection(email.length());
        }
    }

    @XClick(ids = {"ivHomeIndicate", "btnSignIn", "ivClearEmail", "ivClearPassword", "ivShownPass", "btnPassword"})
    public void onClick(View v) {
        // Rapid repeat taps are dropped for every button, including sign-in, which prevents
        // duplicate requests.
        if (XVUtils.isFastClick()) {
            return;
        }
        int viewId = v.getId();
        // With no callback set, control falls through the remaining branches without matching any
        // of them, so a back tap then does nothing.
        if (viewId == R.id.ivHomeIndicate) {
            if (signCallback != null) {
                signCallback.onBack();
                return;
            }
        }
        if (viewId == R.id.ivClearEmail) {
            etEmail.setText("");
        } else if (viewId == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (viewId == R.id.ivShownPass) {
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Swapping the transformation method moves the cursor, so it is put back at the end of
            // the text.
            etPassword.setSelection(etPassword.getText().length());
        } else if (viewId == R.id.btnSignIn) {
            doHttpLogin();
        } else if (viewId == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        }
    }

    /**
     * Empty email, bad email format and empty password are checked in that order, and the first
     * failure is toasted. Every failure returns before onStartLogin, so the host only sees a start
     * when a request is actually sent. Only emptiness is checked for the password here, not the
     * checkPassword length rules.
     */
    private void doHttpLogin() {
        final String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showPromp(XVUtils.getString(R.string.tips_param_request, R.string.label_email));
            return;
        }
        if (!StringUtils.emailFormat(email)) {
            showPromp(XVUtils.getString(R.string.tips_email_format_invalid));
            return;
        }
        final String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showPromp(XVUtils.getString(R.string.tips_param_request, R.string.label_password));
            return;
        }
        // start login
        if (signCallback != null) {
            signCallback.onStartLogin();
        }
        // x random string
        SignUtils.makeRandomStr();

        TelephonyManager manager = (TelephonyManager) XApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // This country code comes from the SIM card. When it is empty, for example with no SIM,
        // the register key is simply left out of the request.
        String iso = manager.getSimCountryIso();

        Map<String, Object> options = new HashMap<>();
        options.put("_cm_email", email);
        options.put("_cm_password", Base64.encode(password.getBytes()));
        if (!TextUtils.isEmpty(iso)) {
            options.put("_cm_register_at", iso);
        }

        // Sends "1" when a VPN connection is active and "0" otherwise.
        options.put("_cm_use_proxy", NetworkUtil.isVpnConnected() ? "1" : "0");

        options.put("_cm_is_sync_notice", "1");

        // The request runs asynchronously; exactly one of onSuccess or onError reports its
        // outcome.
        XClient.login(options).
                enqueue(new XCallBack<PostLoginRes>() {

                    @Override
                    public void onSuccess(Call<PostLoginRes> call, PostLoginRes response) {
                        ACache.get(XApp.getInstance()).put("cache_key_username", email);
                        CUserBean userBean = AppUtils.profileToCUser(response.getRes());
                        userBean.setIsAndroidSignWithGold(response.getConfigDefaultAndroidGold());
                        userBean.setPassword(Md5Utils.getMD5(password));
                        userBean.setRandomStr(Base64.encode(password.getBytes()));
                        XApp app = XApp.getInstance();
                        // The old cached user is cleared before the new one is stored, so nothing
                        // from a previous account survives the switch.
                        app.clearCachedUser();
                        app.cacheUser(userBean);
                        if (response.getNotice() != null) {
                            XApp.getInstance().setSystemNoticeBean(response.getNotice());
                        }
                        XPushM.register();
                        // SignPhotoActivity opens only when three things hold: the profile has no
                        // main photo, the app requires a photo, and this user's skip flag is unset
                        // or "0". Every other combination goes to openMain. The skip flag lives in
                        // a per-user cache named "<id>_skip_cache".
                        if (TextUtils.isEmpty(response.getRes().getMainPhoto())) {
                            if (XVUtils.getBoolean(R.bool.app_photo_is_request)) {
                                String cachePath = response.getRes().getId() + "_skip_cache";
                                ACache cache = ACache.get(XApp.getInstance(), cachePath);
                                String isSelected = cache.getAsString("cache_key_skip_photo");
                                if (TextUtils.isEmpty(isSelected) || isSelected.equals("0")) {
                                    RouteX.getInstance().make(mContext).build("SignPhotoActivity").navigation();
                                } else {
                                    openMain();
                                }
                            } else {
                                openMain();
                            }
                        } else {
                            openMain();
                        }
                        // This runs after navigation has been requested, so the host can finish or
                        // hide itself.
                        if (signCallback != null) {
                            signCallback.onLoginSuccess();
                        }
                    }

                    @Override
                    public void onError(XResp response) {
                        if (signCallback != null) {
                            signCallback.onLoginError();
                        }
                        // A response code of 20000 suppresses the toast; any other code shows the
                        // server's message.
                        if (20000L != response.getCode()) {
                            XToast.textToast(response.getMessage());
                        }
                    }
                });

    }

    protected void showPromp(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        XToast.textToast(msg);
    }

    /**
     * This protected hook is invoked with TYPE_EMAIL or TYPE_PASSWORD after each edit of that
     * field; this class gives it an empty body.
     */
    protected void hidPromp(int type) {

    }

    /**
     * The "extra_open_from" extra tells MainActivity where it was opened from. The message server
     * is contacted only if a manager is registered under "MessageManagerImp".
     */
    private void openMain() {
        Bundle bundle = new Bundle();
        bundle.putString("extra_open_from", "TransferActivity");
        RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
        IMessageManager messageManager = (IMessageManager) RouteM.get("MessageManagerImp");
        if (messageManager != null) {
            messageManager.connectServer();
        }
    }

    public interface SignCallback {

        void onBack();

        void onStartLogin();

        void onLoginSuccess();

        void onLoginError();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            doHttpLogin();
            handled = true;
        }
        return handled;
    }

    protected class CustomTextWatcher {
        public CustomTextWatcher(final EditText mEditText, final int type) {
            mEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    String curStr = s.toString();
                    if (type == TYPE_EMAIL) {
                        String beanName = StringUtils.StringFilterNameSpace(curStr);
                        if (!curStr.equals(beanName)) {
                            mEditText.setText(beanName);
                            // The cursor is placed at the filtered length of the text up to the
                            // end of this edit, capped at the new length. For example, if the edit
                            // ends at index 5 and filtering that prefix leaves 4 characters, the
                            // cursor goes to 4, right after the typed text.
                            int cursor = StringUtils.StringFilterNameSpace(curStr.substring(0, start + count)).length();
                            mEditText.setSelection(Math.min(cursor, beanName.length()));
                        }
                        ivClearEmail.setVisibility(!TextUtils.isEmpty(s.toString()) ? View.VISIBLE : View.GONE);
                        hidPromp(TYPE_EMAIL);
                    } else if (TYPE_PASSWORD == type) {
                        ivClearPassword.setVisibility(!TextUtils.isEmpty(curStr) ? View.VISIBLE : View.GONE);
                        hidPromp(TYPE_PASSWORD);
                    }
                }
            });
        }
    }

    /**
     * On focus the clear button appears only when the field has text, and on blur it is always
     * hidden. The text watchers, by contrast, show it whenever the text is non-empty.
     */
    private class CustomFocusChangeListener implements View.OnFocusChangeListener {

        private int type;

        public CustomFocusChangeListener(int type) {
            this.type = type;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                boolean isNotEmpty = ((EditText) v).getText().toString().length() > 0;
                if (type == TYPE_EMAIL) {
                    ivClearEmail.setVisibility((hasFocus && isNotEmpty) ? View.VISIBLE : View.GONE);
                } else if (type == TYPE_PASSWORD) {
                    ivClearPassword.setVisibility((hasFocus && isNotEmpty) ? View.VISIBLE : View.GONE);
                }
            }
        }

    }

}
