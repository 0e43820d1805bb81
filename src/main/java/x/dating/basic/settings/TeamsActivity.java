/*
 * Shows links to the privacy policy and the terms of service. Tapping either opens the route named
 * "BrowserActivity" with that page's title and address, both read from string resources. initUI
 * has nothing to set up here.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.basic.R;
import x.dating.lib.app.XActivity;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

@XLyt(lyt = "atty_teams")
public class TeamsActivity extends XActivity {

    @Override
    protected void initUI(Bundle savedInstanceState) {
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_pp_sa);
    }

    @XClick(ids = {"btnPrivacyPolicy", "btnTermsOfService"})
    public void onSAClick(View view) {

        if (XVUtils.isFastClick()) {
            return;
        }

        String title;
        String visitUrl;

        // Only the two ids bound by @XClick reach this method, so any view other than
        // btnPrivacyPolicy means the terms-of-service button.
        if (view.getId() == R.id.btnPrivacyPolicy) {
            title = XVUtils.getString(R.string.label_privacy_policy);
            visitUrl = XVUtils.getString(R.string.app_privacy_policy_url_path);
        } else {
            title = XVUtils.getString(R.string.label_service_agreement);
            visitUrl = XVUtils.getString(R.string.app_service_agreement_url_path);
        }

        // Title and address are handed to the browser route as bundle extras under these two keys.
        Bundle bundle = new Bundle();
        bundle.putString("extra_page_title", title);
        bundle.putString("extra_target_url", visitUrl);
        RouteX.getInstance().make(mContext).build("BrowserActivity").with(bundle).navigation();
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        onBackPressed();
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
