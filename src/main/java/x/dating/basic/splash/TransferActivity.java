/*
 * Decides where the app goes on launch and then closes itself. With no cached user it opens the
 * splash screen. With one, it opens the main screen, unless the photo-request flag is on, the user
 * has no main photo and the per-user skip flag is empty or "0"; then it opens the photo page
 * instead. onCreate also finishes when a launcher intent reaches a task that already has other
 * activities.
 */
package x.dating.basic.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import x.dating.basic.R;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XActivity;
import x.dating.lib.app.XApp;
import x.dating.lib.inject.BindToolBar;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.utils.XVUtils;

/**
 *
 * 类名称： TransferActivity<br>
 * 管理应用的启动信息
 *
 * 通过检查缓存跳转到不同的界面中
 */
@BindToolBar(hasToolBar = false) public class TransferActivity extends XActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A launcher MAIN intent arriving while this is not the task root means the app's task
		// already exists, so this instance finishes instead of starting the flow again.
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			if (intent != null) {
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(
						action)) {
					finish();
				}
			}
		}

	}

	@Override protected void initUI(Bundle savedInstanceState) {
		doTransfer();
	}

	@Override protected void onResume() {
		super.onResume();
	}


	/**
	 * 根据缓存的用户信息进行页面跳转
	 */
	private void doTransfer() {
		CUserBean userBean = XApp.getInstance().getCachedUser();
		if (userBean != null) {
			boolean isRequest = XVUtils.getBoolean(R.bool.app_photo_is_request);
			if (isRequest) {
				ACache aCache = ACache.get(XApp.getInstance(), userBean.getId() + "_skip_cache");
				String skipHead = aCache.getAsString("cache_key_skip_photo");
				if (TextUtils.isEmpty(userBean.getMainPhoto())) {
					if (TextUtils.isEmpty(skipHead) || skipHead.equals("0")) {
						RouteX.getInstance().make(this).build("SignPhotoActivity").navigation();
					} else {
						openMain();
					}
				} else {
					openMain();
				}
			} else {
				openMain();
			}
		} else {
			openSplash();
		}
		finish();
	}

	private void openMain() {
		Bundle bundle = new Bundle();
		bundle.putString("extra_open_from", "TransferActivity");
		RouteX.getInstance().make(this).build("MainActivity").with(bundle).navigation();
	}

	/**
	 * open splash page
	 */
	protected void openSplash() {
		RouteX.getInstance().make(this).build("SplashActivity").navigation();
	}
}
