/*
 * Collects the username, email and password for the first sign-up step, and moves on only after
 * the server accepts the email. Text watchers filter the input as it is typed, toggle the clear
 * icons and keep the isEmailRight, isUserNameRight, isPasswordNone and isEmailAndNameSame flags
 * current. canContinue can be reached from the host or from the keyboard's Go or Done action. It
 * revalidates every field through SignUtils, stores the nickname and the encoded password in the
 * shared RegisterBean, then calls validateEmail. Only the success callback saves the email and
 * asks the host, through OnChangeStepListener, to change to step 1, so canContinue itself never
 * returns true.
 */
package x.dating.basic.sign.fragment;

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

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.RegisterBean;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.sign.listener.OnChangeStepListener;
import x.dating.basic.sign.utils.SignUtils;
import x.dating.lib.crypt.Base64;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

@XLyt(
        lyt = "frag_register_account"
)
public class AccountFragment extends SignFragment implements TextView.OnEditorActionListener {
    /**
     * Type codes passed to CustomTextWatcher and CustomFocusChangeListener to pick which field's
     * rules apply.
     */
    public final static int TYPE_EMAIL = 0x00;
    public final static int TYPE_USER_NAME = 0x01;
    public final static int TYPE_PASSWORD = 0x02;

    @XView
    protected TextView tvPrompt;
    @XView
    private View ivClearEmail;
    @XView
    private View ivShownPass;
    @XView
    private View ivClearPassword;
    @XView
    protected EditText etEmail;
    @XView
    protected EditText etUsername;
    @XView
    protected EditText etPassword;

    /**
     * Mirrors the selected state of ivShownPass: true while the password is shown as plain text.
     */
    protected boolean isShowPassword;

    /**
     * The host activity, cast in onAttach; it is null when the host does not implement the
     * interface, and again after detach or destroy.
     */
    protected OnChangeStepListener mListener;
    protected boolean isEmailRight;
    /**
     * Set by checkEmailAndNameIsSame whenever either field changes; checkAccountField refuses to
     * continue while it is true.
     */
    protected boolean isEmailAndNameSame;
    protected boolean isUserNameRight;
    protected boolean isPasswordNone;
    /**
     * Maximum username length from an integer resource, applied as a LengthFilter after
     * userNameFilter in onViewCreated.
     */
    protected int userNameMaxLen=XVUtils.getInteger(R.integer.register_user_name_limit);
    protected InputFilter userNameFilter = SignUtils.makeUsernameFilter();
    protected XProgressDialog progressDialog;
    protected RegisterBean registerBean;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without OnChangeStepListener only logs the cast failure; the fragment still
        // works, but step changes are skipped because mListener stays null.
        try {
            mListener = (OnChangeStepListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each watcher registers itself on its field inside its constructor, so the created
        // objects need not be kept.
        new CustomTextWatcher(etUsername, TYPE_USER_NAME);
        new CustomTextWatcher(etEmail, TYPE_EMAIL);
        new CustomTextWatcher(etPassword, TYPE_PASSWORD);

        etEmail.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_EMAIL));
        etUsername.setFilters(new InputFilter[]{userNameFilter, new InputFilter.LengthFilter(userNameMaxLen)});
        etPassword.setOnFocusChangeListener(new CustomFocusChangeListener(TYPE_PASSWORD));
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setOnEditorActionListener(this);
        // Refills the username and email from earlier input, so returning to this step keeps them;
        // setText here also runs the watchers, which updates the flags and the clear icon. The
        // password is not refilled.
        registerBean = RegisterBean.getInstance();
        String userName = registerBean.getNickname();
        if (!TextUtils.isEmpty(userName)) {
            etUsername.setText(userName);
        }

        String email = registerBean.getEmail();
        if (!TextUtils.isEmpty(email)) {
            etEmail.setText(email);
        }

        progressDialog = new XProgressDialog(mContext);
    }

    /**
     * Sets the flag when the username equals the email's local part. For example, email "abc@host"
     * and username "abc" give part[0] "abc", so the flag becomes true. An empty field clears the
     * flag, while an email with nothing before the first @ leaves the flag as it was.
     */
    protected void checkEmailAndNameIsSame(String email, String userName) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(userName)) {
            isEmailAndNameSame = false;
            return;
        }
        String[] part = email.split("@");
        if (part.length > 0 && !TextUtils.isEmpty(part[0])) {
            if (userName.equals(part[0])) {
                isEmailAndNameSame = true;
            } else {
                isEmailAndNameSame = false;
            }
        }
    }

    @XClick(ids = {"ivClearEmail", "ivClearPassword", "ivShownPass"})
    @Override
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.ivClearEmail) {
            etEmail.setText("");
        } else if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            // Switches between masked and plain text and keeps the icon's selected state in step
            // with isShowPassword.
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            // Puts the cursor back at the end of the password after the display mode changes.
            etPassword.setSelection(etPassword.getText().length());

        }
    }

    @Override
    public boolean canContinue() {
        // checkAccountField refreshes the flags first, so the check below sees current values
        // rather than ones left by the watchers.
        if (!checkAccountField()) {
            return false;
        }

        if (!isEmailRight || !isUserNameRight || isPasswordNone) {
            return false;
        }

        // The server check does the advancing, on success only, so false is returned here whatever
        // the outcome, and the caller does not move on yet.
        checkEmailExist();

        return false;
    }

    private void checkEmailExist() {
        // The dialog stays up until a callback dismisses it; dismissal is skipped once the
        // fragment is detached.
        if(progressDialog!=null)progressDialog.show();
        // The value is read now, so the email saved on success is the one that was sent.
        final String email = etEmail.getText().toString();
        XClient.validateEmail(email).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                if(!AccountFragment.this.isDetached()) {
                    progressDialog.dismiss();
                }
                // The email enters RegisterBean only after the server accepts it.
                registerBean.setEmail(email);
                if (mListener != null) {
                    mListener.onStepChanged(1);
                }
            }

            @Override
            public void onError(XResp response) {
                if(!AccountFragment.this.isDetached()) {
                    progressDialog.dismiss();
                }
                if (response != null) {
                    displayPrompt(response.getMessage());
                }
            }
        });

    }

    /**
     * Validates in a fixed order (username, name/email sameness, email, password) and stops at the
     * first failure, showing its message. A later field's flag therefore keeps its old value when
     * an earlier check fails. Returns true only when every check passes.
     */
    public boolean checkAccountField() {
        String userName = etUsername.getText().toString();
        String error = SignUtils.checkUserName(userName);
        if (!TextUtils.isEmpty(error)) {
            isUserNameRight = false;
            displayPrompt(error);
            return false;
        } else {
            isUserNameRight = true;
            // The username is saved as soon as it is valid, even if a later check then fails.
            registerBean.setNickname(userName);
        }

        if(isEmailAndNameSame){
            displayPrompt(XVUtils.getString(R.string.tips_username_email_same));
            return false;
        }


        String email = etEmail.getText().toString();
        error = SignUtils.checkEmail(email);

        if (!TextUtils.isEmpty(error)) {
            isEmailRight = false;
            displayPrompt(error);
            return false;
        } else {
            isEmailRight = true;
        }

        String password = etPassword.getText().toString();
        error = SignUtils.checkPassword(password);
        if (!TextUtils.isEmpty(error)) {
            displayPrompt(error);
            isPasswordNone = true;
            return false;
        } else {
            isPasswordNone = false;
            // Stores the password as Base64 of its default-charset bytes rather than as raw text.
            registerBean.setPassword(Base64.encode(password.getBytes()));
        }


        return true;
    }

    /**
     * Empty hook called by the watchers when a field receives text; a subclass can override it to
     * hide a prompt for that field type.
     */
    protected void hidPromp(int type) {
    }

    protected class CustomTextWatcher {
        public CustomTextWatcher(EditText et, final int type) {
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String str = s.toString();

                    if (TYPE_EMAIL == type) {
                        // If the filter changed the text, setText re-enters this listener with the
                        // filtered string and the cursor moves to the end; the checks below still
                        // use this call's values.
                        String email = StringUtils.StringFilterNameSpace(str);

                        if (!str.equals(email)) {
                            etEmail.setText(email);
                            etEmail.setSelection(email.length());
                        }

                        // Here the flag only means non-empty; checkAccountField later sets it from
                        // the real email check.
                        isEmailRight = !TextUtils.isEmpty(s.toString());
                        if (isEmailRight) {
                            checkEmailAndNameIsSame(email,etUsername.getText().toString());
                            hidPromp(type);
                        }
                        // Typing in the email also marks a non-empty username as right.
                        if(!TextUtils.isEmpty(etUsername.getText().toString())){
                            isUserNameRight = true;
                        }

                        // While typing, the clear icon follows content whatever the focus; the
                        // focus listener hides it when focus leaves.
                        ivClearEmail.setVisibility(isEmailRight ? View.VISIBLE : View.GONE);
                    } else if (TYPE_USER_NAME == type) {
                        String userName = StringUtils.StringFilterNumAndChar(str);

                        if (!str.equals(userName)) {
                            etUsername.setText(userName);
                            etUsername.setSelection(userName.length());
                        }

                        isUserNameRight = !TextUtils.isEmpty(s);
                        if (isUserNameRight) {
                            checkEmailAndNameIsSame(etEmail.getText().toString(),userName);
                            hidPromp(type);
                        }
                    } else if (TYPE_PASSWORD == type) {
                        // The password is not filtered: only emptiness is tracked here, and its
                        // content rules are left to checkAccountField.
                        isPasswordNone = TextUtils.isEmpty(s);
                        ivClearPassword.setVisibility(!isPasswordNone ? View.VISIBLE : View.GONE);
                        if (!isPasswordNone) {
                            hidPromp(type);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    private class CustomFocusChangeListener implements View.OnFocusChangeListener {
        private int type;

        public CustomFocusChangeListener(int type) {
            this.type = type;
        }


        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // The clear icon shows only while the field is focused and has text, so leaving a
            // filled field hides it.
            if (v instanceof EditText) {
                int len = ((EditText) v).getText().toString().length();
                boolean haveText = len > 0;
                if (type == TYPE_EMAIL) {
                    ivClearEmail.setVisibility(hasFocus && haveText ? View.VISIBLE : View.GONE);
                } else if (type == TYPE_PASSWORD) {
                    ivClearPassword.setVisibility(hasFocus && haveText ? View.VISIBLE : View.GONE);
                }
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        switch (actionId) {
            // GO falls through to DONE, so either keyboard action runs the same validation and
            // request; other actions are not consumed.
            case EditorInfo.IME_ACTION_GO:

            case EditorInfo.IME_ACTION_DONE:
                canContinue();
                consumed = true;
                break;
        }
        return consumed;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, a late validateEmail success still saves the email but does not change the
        // step.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener = null;

    }

}
