/*
 * Shows the entry screen with sign-up and sign-in buttons and an agreement line whose two labels
 * open web pages. onCreate lays the window out under the status bar, and initUI turns the
 * agreement text into links. Each onStart starts a background settings fetch, but only when
 * nothing is cached under the package name. Either button routes to its screen and then finishes
 * this activity, so Back from there does not return here.
 */
package x.dating.basic.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import x.dating.basic.R;
import x.dating.basic.utils.ServiceAgreementUtils;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.ThreadPoolManager;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.PackageUtils;
import x.dating.lib.utils.XVUtils;

/**
 *
 * 类名称： SplashActivity<br>
 *
 */
@XLyt(lyt = "atty_splash", hasToolBar = false)
public class SplashActivity extends XActivity {

	/**
	 * Its text must already contain both agreement labels, since initAgreement searches it for
	 * them.
	 */
	@XView protected TextView tvAgreement;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 布局延伸到状态栏区域并保持稳定布局
		int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
		getWindow().getDecorView().setSystemUiVisibility(flag);
	}

	@Override protected void initUI(Bundle savedInstanceState) {
		initAgreement();
	}

	protected void initAgreement() {
		ServiceAgreementUtils agreementUtils = new ServiceAgreementUtils(mContext);
		int linkColor = XVUtils.getColor(R.color.color_splash_sa);
		agreementUtils.initAgreement(tvAgreement, linkColor);
	}

	@Override protected void onStart() {
		super.onStart();
		getImageSevereInfo();
	}

	private void getImageSevereInfo() {
		ACache aCache = ACache.get(XApp.getInstance(), PackageUtils.getPackageName());
		String cache = aCache.getAsString("cache_system_settings");
		// Checked on every onStart: the fetch is skipped whenever a non-empty value is already
		// cached, and it runs on the pool to keep it off the main thread.
		if (TextUtils.isEmpty(cache)) {
			ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override public void run() {
					AppUtils.getSystemSettings();
				}
			});

		}
	}

	@Override protected void onResume() {
		super.onResume();
	}

	@XClick(ids = { "btnSignUp", "btnSignIn" }) @Override public void onClick(View v) {
		// Drops a tap that isFastClick flags, so a double tap cannot open the next screen twice.
		if (XVUtils.isFastClick()) {
			return;
		}
		int id = v.getId();
		if (id == R.id.btnSignUp) {
			doSignUp();
		} else if (id == R.id.btnSignIn) {
			doSignIn();
		}
	}

	protected void doSignUp() {
		RouteX.getInstance().make(this).build("SignUpActivity").navigation();
		finish();
	}

	protected void doSignIn() {
		RouteX.getInstance().make(this).build("SignInActivity").navigation();
		finish();
	}

	@Override public void onBackPressed() {
		finish();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}
}
