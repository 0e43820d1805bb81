/*
 * Asks the server to start a password reset for an entered email, then turns the same button into
 * a way back to sign-in. btnType holds the two stages. In the reset stage, Done validates the
 * address and calls XClient.forgetPassword; a successful reply moves to the login stage by hiding
 * the input area, showing tvTips and relabelling the button. In the login stage, Done clears the
 * session and restarts at SplashActivity. Local validation errors appear in tvPrompt, while server
 * errors appear as toasts.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.sign.utils.SignUtils;
import x.dating.lib.app.ExitApplication;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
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
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XToast;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_forgot_password")
public class ForgotPasswordActivity extends XActivity implements TextView.OnEditorActionListener {

    @XView
    private TextView tvPrompt;
    @XView
    private EditText etEmail;
    @XView
    private View ivClear;
    @XView
    private TextView tvTips;
    @XView
    private TextView btnDone;
    @XView
    private ViewGroup mTopLayout;

    private XProgressDialog progressDialog;

    /**
     * Starts in the reset stage; only the success callback in doResetPass changes it, and nothing
     * sets it back.
     */
    private int btnType = BTN_TYPE_RESET;
    private static final int BTN_TYPE_RESET = 1;
    private static final int BTN_TYPE_LOGIN = 2;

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
        setCenterTitle(R.string.label_forgot_pass_title);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {

        TextWatcher et = SignUtils.makeEmailTextWatcher(etEmail, ivClear, tvPrompt);
        etEmail.addTextChangedListener(et);

        etEmail.setOnEditorActionListener(this);

        progressDialog = new XProgressDialog(mContext);
    }

    @XClick(ids = "ivClear")
    public void onClearClick(View v) {
        if (XVUtils.isFastClick()) return;

        int i = v.getId();
        if (i == R.id.ivClear) {
            etEmail.setText("");

        }

    }

    /**
     * Home closes the screen; Done dispatches on btnType, so the same button either sends the
     * reset request or signs in, depending on the stage.
     */
    @Override
    @XClick(ids = {"ivHomeIndicate", "btnDone"})
    public void onClick(View v) {
        if (XVUtils.isFastClick()) return;

        int i = v.getId();
        if (i == R.id.ivHomeIndicate) {
            finish();

        } else if (i == R.id.btnDone) {
            if (btnType == BTN_TYPE_RESET) {
                doResetPass();

            } else if (btnType == BTN_TYPE_LOGIN) {
                doLogin();

            }
        }
    }

    /**
     * Checks for an empty address and then a malformed one, showing the reason in tvPrompt, before
     * the dialog is shown and the request is sent. progressDialog is used without a null check, so
     * initUI must have run first.
     */
    private void doResetPass() {
        String str = etEmail.getText().toString();
        if (TextUtils.isEmpty(str)) {
            displayPrompt(XVUtils.getString(R.string.tips_param_request, R.string.label_email));
            return;
        }

        if (!StringUtils.emailFormat(str)) {
            displayPrompt(XVUtils.getString(R.string.tips_email_format_invalid));
            return;
        }

        progressDialog.show();

        Call<XResp> call = XClient.forgetPassword(str);
        call.enqueue(new XCallBack<XResp>() {
            @Override
            public void onSuccess(Call<XResp> call, XResp body) {
                progressDialog.dismiss();
                // Switching btnType here is what makes the next Done tap call doLogin instead of
                // sending another reset request.
                btnType = BTN_TYPE_LOGIN;
                mTopLayout.setVisibility(View.GONE);
                tvTips.setVisibility(View.VISIBLE);
                btnDone.setText(R.string.label_sign_in);
            }

            @Override
            public void onError(XResp resp) {
                progressDialog.dismiss();
                // Code 20000 is dismissed without a toast; other errors show the server message
                // and leave the screen in the reset stage.
                if (20000L != resp.getCode()) {
                    XToast.textToast(resp.getMessage());
                }
            }
        });
    }

    /**
     * Validation messages go into the inline tvPrompt label rather than a toast.
     */
    public void displayPrompt(String text) {
        tvPrompt.setVisibility(View.VISIBLE);
        tvPrompt.setText(text);
    }

    /**
     * Calls ExitApplication.exit() and clears the cached user before opening SplashActivity, then
     * disconnects the message service when RouteM returns a MessageManagerImp.
     */
    private void doLogin() {
        ExitApplication.getInstance().exit();

        XApp.getInstance().clearCachedUser();
        RouteX.getInstance().make(mContext).build("SplashActivity").navigation();
        IMessageManager im = (IMessageManager) RouteM.get("MessageManagerImp");
        if (im != null) {
            im.disconnectServer();
        }
        finish();
    }


    /**
     * Go or Next on the email keyboard always runs the reset request, whatever btnType holds, so
     * the login stage is reached only through the Done button.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT) {
            doResetPass();
            return true;
        }
        return false;
    }

    /**
     * Delivered on the main thread; hands the notice to AppUtils together with the result of
     * shownInnerAppNotice.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
