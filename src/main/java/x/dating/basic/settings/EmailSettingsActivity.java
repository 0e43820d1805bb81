/*
 * Lets the signed-in user replace the account email. The current address from the cached user is
 * shown masked, and the new address plus the account password are checked locally before being
 * sent to the server. initUI fills the masked label, gives each field a CustomTextWatcher that
 * shows its clear icon only while the field holds text, and routes the password keyboard action to
 * the same path as the Done button. doDoneClick validates the input and builds the request map,
 * and httpUpdateProfiles sends it. On success the new email is written to ACache and the cached
 * user, and the screen closes.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_email_settings")
public class EmailSettingsActivity extends XActivity implements TextView.OnEditorActionListener {
    /**
     * Raw, unmasked email of the cached user, set by showOldEmail and left null when there is no
     * cached user; doDoneClick compares the new address against it to reject an unchanged email.
     */
    private String oldEmail;

    @XView
    private TextView tvEmail;
    @XView
    private View ivClearNew;
    @XView
    private EditText etEmail;
    @XView
    private View ivClear;
    @XView
    private View ivShownPass;
    @XView
    private EditText etPassword;
    /**
     * Whether the password is shown as plain text; onClick flips it together with ivShownPass's
     * selected state and the field's transformation method.
     */
    private boolean isShowPass;

    private XProgressDialog progressDialog;

    /**
     * Returns true without inflating anything, so no menu items are added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_update_email);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        showOldEmail();

        etEmail.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_EMAIL));
        etPassword.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_PASS));

        etPassword.setOnEditorActionListener(this);

        progressDialog = new XProgressDialog(mContext);
    }

    /**
     * Reads the email from XApp's cached user and writes a masked form to tvEmail; the label is
     * left untouched when there is no cached user or the email is empty. Only split[0], the text
     * before the first '@', is masked, and split[1] supplies the part shown after the '@'.
     */
    protected void showOldEmail() {
        CUserBean cachedUser = XApp.getInstance().getCachedUser();
        if (cachedUser != null) {
            oldEmail = cachedUser.getEmail();

            if (TextUtils.isEmpty(oldEmail)) return;

            String[] split = oldEmail.split("@");

            String prefix = split[0];

            // Mask the middle of the local part before showing it
            if (prefix.length() < 4) {
                // A short local part is wrapped around a run of stars so the substring calls below
                // have enough characters: "ab" becomes "ab****ab" (length 8), maxLen is 6, and the
                // label reads "ab***ab".
                prefix = prefix.concat("****").concat(prefix);
            }

            // Keeps the first two characters, and the last two when the part is longer than 4. For
            // example, "alexander" gives maxLen 7 and the result "al***er". "john" gives the result
            // "jo***".
            int maxLen = (prefix.length() <= 4) ? prefix.length() : prefix.length() - 2;
            int index = 2;

            String login_tips = prefix.substring(0, index).concat("***").concat(prefix.substring(maxLen));
            tvEmail.setText(login_tips.concat("@").concat(split[1]));
        }
    }

    /**
     * The two clear icons empty their field, which in turn hides the icon again through
     * CustomTextWatcher; ivShownPass toggles between masked and plain password text.
     */
    @Override
    @XClick(ids = {"ivClearNew", "ivClear", "ivShownPass"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) return;

        int i = v.getId();
        if (i == R.id.ivClearNew) {
            etEmail.setText("");

        } else if (i == R.id.ivClear) {
            etPassword.setText("");

        } else if (i == R.id.ivShownPass) {
            if (isShowPass) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPass = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPass = true;
            }
            // Puts the cursor after the last character once the transformation method has been
            // swapped.
            etPassword.setSelection(etPassword.getText().length());

        }
    }

    @XClick(ids = "btnDone")
    public void onItemClick(View view) {
        if (XVUtils.isFastClick()) return;

        doDoneClick();
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: empty email, malformed
     * email, email equal to oldEmail, then a password that is empty or shorter than six characters
     * ("abcde" fails, "abcdef" passes). Only when all pass is the request map built and sent.
     */
    protected void doDoneClick() {
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_new_email));
            return;
        }

        if (!StringUtils.emailFormat(email)) {
            displayPrompt(R.string.tips_email_format_invalid);
            return;
        }

        if (email.equals(oldEmail)) {
            displayPrompt(R.string.tips_email_can_not_same);
            return;
        }

        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            displayPrompt(R.string.tips_password_less);
            return;
        }

        Map<String, Object> param = new HashMap<>();

        param.put("_cm_email", email);
        // The password is sent as the Base64 encoding of its bytes in the platform default
        // charset, while _cm_email carries the new address as typed.
        param.put("_cm_password", Base64.encode(password.getBytes()));

        httpUpdateProfiles(param);
    }

    /**
     * The progress dialog stays up for the whole XClient.updateEmail call, and each callback
     * dismisses it.
     */
    private void httpUpdateProfiles(Map<String, Object> param) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Call<XResp> call = XClient.updateEmail(param);

        call.enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp resp) {
                if (progressDialog != null) progressDialog.dismiss();

                // The new address replaces the stored login name in ACache and the email field of
                // XApp's cached user, so later reads of either see the updated value.
                ACache.get(XApp.getInstance()).put("cache_key_username", (String)param.get("_cm_email"));

                XApp.getInstance().cacheUser("_cm_email", (String)param.get("_cm_email"));

                XToast.textToast(R.string.tips_email_update_successful);
                finish();
            }

            @Override
            public void onError(XResp resp) {
                if (progressDialog != null) progressDialog.dismiss();
                // A response code of 20000 closes without a prompt; any other error shows the
                // server's message and keeps the screen open.
                if (20000L != resp.getCode()) {
                    displayPrompt(resp.getMessage());
                }
            }
        });
    }

    /**
     * Resolves the string resource and forwards it to the String overload, which shows it as a
     * toast.
     */
    public void displayPrompt(int resId) {
        String text = XVUtils.getString(resId);
        displayPrompt(text);
    }

    public void displayPrompt(String text) {
        XToast.textToast(text);
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(View view) {
        if (XVUtils.isFastClick()) return;

        onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Go on the password keyboard submits the same way as the Done button; onItemClick
        // ignores its View argument, so passing null is fine.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            onItemClick(null);
            return true;
        }
        return false;
    }

    /**
     * Tags given to CustomTextWatcher to choose which clear icon it controls.
     */
    protected static final int EDIT_TYPE_EMAIL = 1;
    protected static final int EDIT_TYPE_PASS  = 2;

    protected class CustomTextWatcher implements TextWatcher {
        protected int type;

        public CustomTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * Shows the matching clear icon while its field holds text and sets it to GONE once empty;
         * this runs both for typing and for the setText("") calls in onClick.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String content = s.toString();
            if (type == EDIT_TYPE_EMAIL) {
                ivClearNew.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            } else if (type == EDIT_TYPE_PASS) {
                ivClear.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Delivered on the main thread; hands the notice to AppUtils together with the result of
     * shownInnerAppNotice for this event.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
