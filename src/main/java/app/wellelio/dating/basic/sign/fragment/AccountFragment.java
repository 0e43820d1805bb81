/*
 * Collects the account step of registration: username, email and password. Three CustomTextWatcher
 * instances filter each field as it is typed and keep the validity flags current, while focus
 * listeners and click handlers manage the clear and show-password icons. canContinue, reached here
 * from the keyboard's Go or Done action, re-validates every field through checkAccountField and
 * writes accepted values into the RegisterBean from RegisterBean.getInstance(). When all fields
 * pass, it asks the host through OnChangeStepListener to move to step 1. The flags are shared
 * between the watchers and the validation, so either path changes what the other sees.
 */
package app.wellelio.dating.basic.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.wellelio.dating.R;

import x.dating.api.model.RegisterBean;
import x.dating.basic.sign.fragment.SignFragment;
import x.dating.basic.sign.listener.OnChangeStepListener;
import x.dating.basic.sign.utils.SignUtils;
import x.dating.lib.crypt.Base64;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "frag_register_account")
public class AccountFragment extends SignFragment implements TextView.OnEditorActionListener {
    @XView
    protected EditText etPassword;
    @XView
    private EditText etUsername;
    @XView
    private EditText etEmail;
    @XView
    private TextView tvPrompt;
    @XView
    private View ivShownPass;
    @XView
    private View ivClearPassword;
    @XView
    private View ivClearEmail;

    /**
     * Written both by the live text watchers and by checkAccountField; canContinue reads them only
     * after checkAccountField has refreshed them.
     */
    private boolean isUserNameRight;
    private boolean isEmailRight;
    /**
     * Set true when the password is empty while typing and also when SignUtils.checkPassword
     * rejects it, so it means the password is not acceptable, not only empty.
     */
    private boolean isPasswordNone;
    /**
     * True when the username equals the part of the email before '@'; checkAccountField rejects
     * the form while it is set.
     */
    private boolean isEmailAndNameSame;
    private boolean isShowPassword;
    /**
     * Maximum username length comes from the register_user_name_limit integer resource and is
     * enforced by a LengthFilter in onViewCreated.
     */
    protected int userNameMaxLen = XVUtils.getInteger(R.integer.register_user_name_limit);
    protected InputFilter userNameFilter = SignUtils.makeUsernameFilter();
    /**
     * Type codes choose which branch of CustomTextWatcher and CustomFocusChangeListener applies to
     * a field.
     */
    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_USER_NAME = 1;
    public static final int TYPE_PASSWORD = 2;

    protected OnChangeStepListener mListener;
    protected RegisterBean registerBean;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnChangeStepListener; otherwise the cast fails, the
        // error is only printed and mListener stays null, so onEditorAction never advances the
        // step.
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each constructor call registers its own TextWatcher on the given field; the wrapper
        // objects are not kept.
        new CustomTextWatcher(etUsername, TYPE_USER_NAME);
        new CustomTextWatcher(etEmail, TYPE_EMAIL);
        new CustomTextWatcher(etPassword, TYPE_PASSWORD);

        etEmail.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_EMAIL));
        // Username input passes the SignUtils filter first and then the length cap, so characters
        // the first filter drops never count toward the limit.
        etUsername.setFilters(new InputFilter[]{userNameFilter, new InputFilter.LengthFilter(userNameMaxLen)});
        etPassword.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_PASSWORD));
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);

        // Values saved earlier are put back into the fields; setText here fires the watchers
        // attached above, so the flags are recomputed from the restored values.
        registerBean = RegisterBean.getInstance();
        if (!TextUtils.isEmpty(registerBean.getNickname())) {
            etUsername.setText(registerBean.getNickname());
        }
        if (!TextUtils.isEmpty(registerBean.getEmail())) {
            etEmail.setText(registerBean.getEmail());
        }
    }

    protected void checkEmailAndNameIsSame(String email, String username) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(username)) {
            isEmailAndNameSame = false;
            return;
        }
        String[] strs = email.split("@");
        if (strs.length > 0 && !TextUtils.isEmpty(strs[0])) {
            if (username.equals(strs[0])) {
                isEmailAndNameSame = true;
            } else {
                isEmailAndNameSame = false;
            }
        }
    }

    @Override
    @XClick(ids = {"ivClearEmail", "ivClearPassword", "ivShownPass"})
    public void onClick(View v) {
        // Rapid repeat taps, as judged by XVUtils.isFastClick, are ignored.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ivClearEmail) {
            etEmail.setText("");
        } else if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            // Toggles between masked and plain text; the icon's selected state follows
            // isShowPassword.
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Puts the cursor back at the end of the password after the transformation swap.
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    @Override
    public boolean canContinue() {
        // checkAccountField re-runs every validation and refreshes the flags, so the flag test
        // below sees current values; it stops at the first failure.
        boolean isCodeRight = checkAccountField();
        if (!isCodeRight) return false;
        if (isEmailRight && isUserNameRight && !isPasswordNone) {

            return true;
        } else
            return false;
    }

    public boolean checkAccountField() {
        // Checks run in a fixed order: same-name, username, email, password. Each failure shows
        // its message and returns at once, so only the first problem is reported. Fields that pass
        // are saved to registerBean right away, so earlier valid values are kept even when a later
        // field fails.
        if (isEmailAndNameSame) {
            displayPrompt(XVUtils.getString(R.string.tips_username_email_same));
            return false;
        }
        //用户名校验
        String nickname = etUsername.getText().toString();
        String errorStr = SignUtils.checkUserName(nickname);
        if (!TextUtils.isEmpty(errorStr)) {
            isUserNameRight = false;
            displayPrompt(errorStr);
            return false;
        } else {
            isUserNameRight = true;
            registerBean.setNickname(nickname);
        }
        //邮箱校验
        String email = etEmail.getText().toString();
        errorStr = SignUtils.checkEmail(email);
        if (!TextUtils.isEmpty(errorStr)) {
            isEmailRight = false;
            displayPrompt(errorStr);
            return false;
        } else {
            isEmailRight = true;
            registerBean.setEmail(email);
        }
        //密码校验
        String password = etPassword.getText().toString();
        errorStr = SignUtils.checkPassword(password);
        if (!TextUtils.isEmpty(errorStr)) {
            displayPrompt(errorStr);
            isPasswordNone = true;
            return false;
        } else {
            isPasswordNone = false;
            // The password is stored Base64-encoded from getBytes(), which uses the platform
            // default charset.
            registerBean.setPassword(Base64.encode(password.getBytes()));
        }
        return true;
    }

    @Override
    public void displayPrompt(String errorMsg) {
        // Null or empty messages are ignored, leaving any earlier prompt on screen.
        if (TextUtils.isEmpty(errorMsg)) return;
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(errorMsg);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only Go and Done are consumed; returning true stops the default editor action even when
        // validation fails. Other actions return false and get default handling.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
            if (canContinue() && mListener != null) {
                // Step index 1 follows this account step; ReligionFragment requests step 3.
                mListener.onStepChanged(1);
            }
            handled = true;
        }
        return handled;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on both detach and destroy so no callback reaches a host that is gone.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;
    }

    /**
     * Shows a field's clear icon only while that field has focus and holds text; only the email
     * and password fields use it.
     */
    private class CustomFocusChangeListener implements View.OnFocusChangeListener {
        private int type;

        public CustomFocusChangeListener(int type) {
            this.type = type;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v instanceof EditText) {
                boolean hasContent = ((EditText) v).getText().toString().length() > 0;
                switch (this.type) {
                    case TYPE_EMAIL:
                        ivClearEmail.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                        break;
                    case TYPE_PASSWORD:
                        ivClearPassword.setVisibility(hasFocus && hasContent ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        }
    }

    /**
     * Wraps a TextWatcher whose work is all in onTextChanged; the type chooses the filtering and
     * flag logic for the field.
     */
    protected class CustomTextWatcher {
        public CustomTextWatcher(EditText editText, final int type) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();
                    if (type == TYPE_EMAIL) {
                        String filterString = StringUtils.StringFilterNameSpace(str);
                        // Rewriting the field fires this watcher again with the filtered text,
                        // which then equals its own filtered form and ends the recursion.
                        if (!str.equals(filterString)) {

                            etEmail.setText(filterString);
                            etEmail.setSelection(filterString.length());
                        }
                        // Email is only counted as present here; the full format check is done by
                        // SignUtils.checkEmail in checkAccountField.
                        isEmailRight = !TextUtils.isEmpty(s.toString());
                        if (isEmailRight) {
                            checkEmailAndNameIsSame(filterString, etUsername.getText().toString());
                        }
                        // A non-empty username is marked right whenever the email changes, apart
                        // from the username's own watcher.
                        if (!TextUtils.isEmpty(etUsername.getText().toString())) {
                            isUserNameRight = true;
                        }
                        // The email clear icon follows content here regardless of focus; the focus
                        // listener hides it again on blur.
                        ivClearEmail.setVisibility(isEmailRight ? View.VISIBLE : View.GONE);
                    } else if (TYPE_USER_NAME == type) {
                        String filterString = StringUtils.StringFilterNumAndChar(str);
                        if (!str.equals(filterString)) {
                            etUsername.setText(filterString);
                            etUsername.setSelection(filterString.length());
                        }
                        isUserNameRight = !TextUtils.isEmpty(str);
                        if (isUserNameRight) {
                            checkEmailAndNameIsSame(etEmail.getText().toString(), filterString);
                        } else {
                            // An emptied username also clears the same-as-email flag, since there
                            // is nothing left to compare.
                            isEmailAndNameSame = false;
                        }
                    } else if (TYPE_PASSWORD == type) {
                        // An empty password hides its clear icon; any text shows it.
                        isPasswordNone = TextUtils.isEmpty(str);

                        ivClearPassword.setVisibility(isPasswordNone ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }
}
