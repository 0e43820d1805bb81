/*
 * Hosts the sign-in screen. The injected SignInLayout reports login progress back through the
 * SignCallback methods, and the activity turns those into showing or hiding a progress dialog and
 * closing itself on success. On every resume it prefills the email field from the value cached
 * under "cache_key_username".
 */
package x.dating.basic.sign;

import android.os.Bundle;
import android.text.TextUtils;

import x.dating.basic.R;
import x.dating.basic.sign.widget.SignInLayout;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;

@XLyt(lyt = "atty_sign_in")
public class SignInActivity extends XActivity implements SignInLayout.SignCallback {

    @XView
    private SignInLayout mPageLayout;

    private XProgressDialog loadingDialog;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_sign_in);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mPageLayout.setSignCallback(this);
        // The dialog only exists after initUI, so the callbacks below check it for null before
        // touching it.
        loadingDialog = new XProgressDialog(mContext);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reading the cache in onResume rather than initUI means a username cached while another
        // screen was on top is shown when the user returns; an empty or missing value leaves the
        // field untouched.
        ACache cache = ACache.get(XApp.getInstance());
        String email = cache.getAsString("cache_key_username");
        if (!TextUtils.isEmpty(email)) {
            mPageLayout.setEmail(email);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always routes to SplashActivity and finishes this screen, and the layout's own back
        // action takes the same path through onBack.
        RouteX.getInstance().make(SignInActivity.this).build("SplashActivity").navigation();
        finish();
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onStartLogin() {
        if (null != loadingDialog) {
            loadingDialog.show();
        }
    }

    @Override
    public void onLoginSuccess() {
        if (null != loadingDialog && !isFinished()) {
            loadingDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onLoginError() {
        if (null != loadingDialog && !isFinished()) {
            loadingDialog.dismiss();
        }
    }

}
