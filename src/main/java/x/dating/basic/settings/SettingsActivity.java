/*
 * Hosts the settings screen. initTopBar sets the title, then initUI opens a fragment transaction
 * and has RouteX place the fragment registered as "SettingsFragment" into mContainerLayout. The
 * home indicator goes back, and in-app notices from the bus are shown over this screen.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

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

@XLyt(lyt = "atty_settings")
public class SettingsActivity extends XActivity {

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_settings);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        RouteX.getInstance().make(this).build("SettingsFragment").navigation(R.id.mContainerLayout, transaction);
    }

    @Override
    @XClick(ids = "ivHomeIndicate")
    public void onClick(View view) {
        // Ignores rapid repeat taps so one double tap does not trigger two back presses.
        if (XVUtils.isFastClick()) {
            return;
        }
        onBackPressed();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
