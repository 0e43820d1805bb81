/*
 * Lets the user change the account password using three fields: old, new and confirm. Each field
 * has a clear button and a show/hide toggle, and a done action checks the inputs and sends the
 * change to the server. initUI gives each field a CustomTextWatcher so its clear button shows only
 * while the field holds text. It also makes the confirm field's Done/Go key run the same submit
 * path as the done button. onItemClick validates, then httpUpdateProfiles posts the Base64-encoded
 * passwords; on success it writes them into the app's cached user data and closes the screen.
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
import x.dating.api.utils.Md5Utils;
import x.dating.basic.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.InputMethodUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

/**
 * @description 密码设置
 */
@XLyt(lyt = "atty_pass_settings")
public class PassSettingsActivity extends XActivity implements TextView.OnEditorActionListener {

    @XView
    private EditText etPasswordOld;
    @XView
    private View ivClearOld;
    @XView
    private View ivShowOld;
    @XView
    private EditText etPasswordNew;
    @XView
    private View ivClearNew;
    @XView
    private View ivShowNew;
    @XView
    private EditText etPassword;
    @XView
    private View ivClear;
    @XView
    private View ivShownPass;

    /**
     * Each flag records whether its field currently shows plain text. onClick flips a flag
     * together with its icon's selected state and the field's transformation method, so the three
     * must change in step.
     */
    private boolean isShowOld;
    private boolean isShowNew;
    private boolean isShowConfirm;

    //功能弹窗
    private XProgressDialog progressDialog;

    /**
     * Tags passed to CustomTextWatcher to pick which clear button a watcher controls.
     */
    private static final int EDIT_TYPE_OLD = 1;
    private static final int EDIT_TYPE_NEW = 2;
    private static final int EDIT_TYPE_CONFIRM = 3;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true without inflating anything, so the options menu is enabled but carries no
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_change_password);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        etPasswordOld.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_OLD));
        etPasswordNew.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_NEW));
        etPassword.addTextChangedListener(new CustomTextWatcher(EDIT_TYPE_CONFIRM));
        etPassword.setOnEditorActionListener(this);
        progressDialog = new XProgressDialog(mContext);
    }

    /**
     * Handles the clear and show/hide icons of all three fields plus the forgot-password link. The
     * fast-click check drops rapid repeat taps, so a toggle is not flipped twice by one double
     * tap.
     */
    @Override
    @XClick(ids = {"ivClearOld", "ivShowOld", "btnPassword", "ivClearNew", "ivShowNew", "ivClear", "ivShownPass"})
    public void onClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = view.getId();
        if (id == R.id.ivClearOld) {
            etPasswordOld.setText("");
        } else if (id == R.id.ivShowOld) {
            if (isShowOld) {
                ivShowOld.setSelected(false);
                etPasswordOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowOld = false;
            } else {
                ivShowOld.setSelected(true);
                etPasswordOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowOld = true;
            }
            // After the transformation method is swapped, the caret is moved to the end of the
            // text so typing continues after the last character.
            etPasswordOld.setSelection(etPasswordOld.getText().length());
        } else if (id == R.id.btnPassword) {
            // Opens the screen registered under the route name "ForgotPasswordActivity", for users
            // who cannot supply the old password.
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        } else if (id == R.id.ivClearNew) {
            etPasswordNew.setText("");
        } else if (id == R.id.ivShowNew) {
            if (isShowNew) {
                ivShowNew.setSelected(false);
                etPasswordNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowNew = false;
            } else {
                ivShowNew.setSelected(true);
                etPasswordNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowNew = true;
            }
            etPasswordNew.setSelection(etPasswordNew.getText().length());
        } else if (id == R.id.ivClear) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            if (isShowConfirm) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowConfirm = false;
            } else {
                ivShownPass.setSelected(true);
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowConfirm = true;
            }
            etPassword.setSelection(etPassword.getText().length());
        }
    }

    /**
     * Submit path, also called from onEditorAction with a null view; the view is never read here,
     * so null is fine. Checks run in order and stop at the first failure: empty old password, then
     * empty new password, then new not equal to confirm. For example, new "abc1" with confirm
     * "abc2" shows the mismatch prompt and sends nothing.
     */
    @XClick(ids = "btnDone")
    public void onItemClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        String oldPassword = etPasswordOld.getText().toString();
        String newPassword = etPasswordNew.getText().toString();
        String confirmPassword = etPassword.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_old_password));
            return;
        }

        if (TextUtils.isEmpty(newPassword)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_new_password));
            return;
        }

        if (!newPassword.equals(confirmPassword)) {
            displayPrompt(R.string.tips_password_not_match);
            return;
        }

        progressDialog.show();
        if (InputMethodUtils.isImeShow(mActivity)) {
            InputMethodUtils.hideSoftKeyboardIfShow(mActivity);
        }

        // Both values are sent as Base64 of their default-charset bytes. confirmPassword is used
        // as the new value; after the equality check above it matches newPassword.
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("_cm_old_password", Base64.encode(oldPassword.getBytes()));
        httpParams.put("_cm_password", Base64.encode(confirmPassword.getBytes()));
        httpUpdateProfiles(httpParams, confirmPassword);
    }

    /**
     * @Description: 更新密码
     */
    private void httpUpdateProfiles(final Map<String, Object> httpParams, String password) {
        // Shows the progress dialog while the request is queued asynchronously; each of the two
        // callbacks below dismisses it, so it does not outlive the request.
        if (null != progressDialog) {
            progressDialog.show();
        }

        XClient.updateProfiles(httpParams).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp response) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }

                // Caches every sent parameter under its own key, so the cached old password is the
                // Base64 text that was sent.
                for (Map.Entry<String, Object> entry : httpParams.entrySet()) {
                    XApp.getInstance().cacheUser(entry.getKey(), entry.getValue().toString());
                }

                // Overwrites the Base64 value just cached under "_cm_password" with the plain new
                // password, so that key ends up holding unencoded text. "_cm_random_str" below
                // receives the Base64 form instead.
                XApp.getInstance().cacheUser("_cm_password", password);
                //更新改变记录
                XApp.getInstance().cacheUser("_cm_random_str", Base64.encode(password.getBytes()));

                XToast.textToast(R.string.tips_password_update_successful);

                // The screen closes only on success; on error the user stays on the form with the
                // inputs kept.
                finish();
            }

            @Override
            public void onError(XResp xResp) {
                if (null != progressDialog) {
                    progressDialog.dismiss();
                }

                // The server message is shown for every error code except 20000; that code ends
                // with only the dialog dismissed.
                if (20000L != xResp.getCode()) {
                    displayPrompt(xResp.getMessage());
                }
            }
        });
    }

    /**
     * Resolves a string resource and shows it as a toast through the String overload.
     */
    public void displayPrompt(int resId) {
        displayPrompt(XVUtils.getString(resId));
    }

    public void displayPrompt(String message) {
        XToast.textToast(message);
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }

        onBackPressed();
    }

    /**
     * Bound only to the confirm field in initUI. Done and Go submit the form and consume the
     * action; other actions return false so the default IME handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
            onItemClick(null);
            return true;
        }
        return false;
    }

    /**
     * Switches one field's clear button between GONE and VISIBLE as its text changes. The type
     * given at construction selects the button, and a type other than the three constants changes
     * nothing.
     */
    private class CustomTextWatcher implements TextWatcher {

        private int type;

        public CustomTextWatcher(int type) {
            this.type = type;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            final String s = text.toString();
            if (type == EDIT_TYPE_OLD) {
                ivClearOld.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            } else if (type == EDIT_TYPE_NEW) {
                ivClearNew.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            } else if (type == EDIT_TYPE_CONFIRM) {
                ivClear.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Delivered by RxBus on the main thread; passes the in-app notice to AppUtils along with
     * shownInnerAppNotice's result for this event.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
