/*
 * Collects a leaving reason and the current password, confirms in a dialog, then asks the server
 * to delete the account. The Done button and the keyboard Go/Done action both lead to
 * confirmDelete. It checks both fields before showing the confirmation, and only the positive
 * button there calls doDelete. On success the app is exited, the cached user cleared, the splash
 * screen opened and the message server disconnected; on failure the server message is shown as a
 * toast. Other taps clear the password, toggle its visibility or open password recovery.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.lib.app.ExitApplication;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.crypt.Base64;
import x.dating.lib.dialog.XAlertDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_delete_account")
public class DeleteAccountActivity extends XActivity implements TextView.OnEditorActionListener {

    @XView
    protected EditText etContent;
    @XView
    protected EditText etPassword;
    @XView
    private View ivClear;
    @XView
    private View ivShownPass;

    /**
     * True while the password is shown as plain text; it is switched together with the selected
     * state of ivShownPass.
     */
    private boolean isShowPassword;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_delete_account);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String pass = s.toString();
                // The clear icon is visible only while the password field has text.
                ivClear.setVisibility(TextUtils.isEmpty(pass) ? View.GONE : View.VISIBLE);
            }
        });
        etPassword.setOnEditorActionListener(this);

        // Created up front so doDelete normally reuses it; doDelete still creates one if it is
        // null.
        loadingDialog = new XProgressDialog(mContext);
    }

    @Override
    @XClick(ids = {"ivHomeIndicate", "ivClearPassword", "ivShownPass", "btnPassword"})
    public void onClick(View view) {
        if (XVUtils.isFastClick()) return;
        int id = view.getId();
        if (id == R.id.ivHomeIndicate) {
            onBackPressed();
        } else if (id == R.id.ivClearPassword) {
            etPassword.setText("");
        } else if (id == R.id.ivShownPass) {
            if (isShowPassword) {
                ivShownPass.setSelected(false);
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPassword = false;
            } else {
                ivShownPass.setSelected(true);
                // HideReturnsTransformationMethod shows the typed characters, while
                // PasswordTransformationMethod above masks them.
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                isShowPassword = true;
            }
            //set position of cursor
            etPassword.setSelection(etPassword.getText().length());
        } else if (id == R.id.btnPassword) {
            RouteX.getInstance().make(mContext).build("ForgotPasswordActivity").navigation();
        }
    }

    @XClick(ids = {"btnDone"})
    public void onItemClick(View view) {
        if (XVUtils.isFastClick()) return;
        // doConfirm is an overridable hook whose default goes straight to confirmDelete.
        doConfirm();
    }

    protected void doConfirm() {
        confirmDelete();
    }

    protected void confirmDelete() {
        final String reason = etContent.getText().toString();
        // The reason is checked before the password, so when both are empty only the reason prompt
        // appears.
        if (TextUtils.isEmpty(reason)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_leave_reason));
            return;
        }
        final String pass = etPassword.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_password));
            return;
        }
        final XAlertDialog confirmDialog = new XAlertDialog(mContext);
        confirmDialog.builder().setCanceledOnTouchOutside(true)
                .setTitle(R.string.label_delete_account)
                .setMsg(R.string.label_confirm_delete_account)
                .setNegativeButton(R.string.label_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                }).setPositiveButton(R.string.label_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reason and pass were captured when the dialog was built, so edits made while it
                // is open are not sent.
                doDelete(reason, pass);
                confirmDialog.dismiss();
            }
        }).show();
    }

    private XProgressDialog loadingDialog;

    private void doDelete(String reason, String pass) {
        if (null == loadingDialog) {
            loadingDialog = new XProgressDialog(mContext);
        }
        loadingDialog.show();
        // The password is sent as a Base64 encoding of its bytes in the platform default charset,
        // which is UTF-8 on Android.
        XClient.deleteAccount(reason, Base64.encode(pass.getBytes())).enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp result) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }

                // exit from the application
                ExitApplication.getInstance().exit();

                // clear the remember user info
                XApp.getInstance().clearCachedUser();

                // jump to the splash page
                RouteX.getInstance().make(mContext).build("SplashActivity").navigation();

                // Disconnect from the message server
                IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
                // The message manager is looked up by route name and may be absent, in which case
                // disconnecting is skipped.
                if (null != manager) {
                    manager.disconnectServer();
                }

                // Closes this screen after the splash screen has been requested.
                finish();
            }

            @Override
            public void onError(XResp xResp) {
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
                // Without a message the failure is silent, though the loading dialog has already
                // been dismissed.
                if (xResp == null || TextUtils.isEmpty(xResp.getMessage())) return;
                displayPrompt(xResp.getMessage());
            }
        });

    }

    protected void displayPrompt(int resId) {
        displayPrompt(XVUtils.getString(resId));
    }

    protected void displayPrompt(String text) {
        XToast.textToast(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either key calls confirmDelete directly, not doConfirm, so a subclass override of
        // doConfirm affects only the Done button.
        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE) {
            confirmDelete();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

}
