/*
 * Shows the posts of one user by hosting a MomentsFragment. The target id and the page title come
 * from intent extras in getExtraData. initTopBar uses the title, and initUI configures the
 * fragment's arguments and places it in the container.
 */
package x.dating.moments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.lib.app.XActivity;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.route.RouteM;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.moments.fragment.MomentsFragment;

@XLyt(lyt = "atty_user_posts")
public class UserPostsActivity extends XActivity {

    /**
     * Bundle.getLong returns 0 when the extra is missing, so only an explicitly negative id stops
     * the list from loading.
     */
    protected long profileId;
    private String pageTitle;
    protected MomentsFragment mMomentsFragment;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the bar shows no menu items.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        profileId = bundle.getLong("extra_target_id");
        pageTitle = bundle.getString("extra_page_title");
    }

    @Override
    protected void initTopBar() {
        setCenterTitle(pageTitle);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        if (profileId < 0) {
            return;
        }
        // Moments列表
        mMomentsFragment = (MomentsFragment) RouteM.get("MomentsFragment");
        Bundle bundle = new Bundle();
        bundle.putLong("extra_user_id", profileId);
        bundle.putBoolean("extra_hide_page_title", true);
        bundle.putBoolean("extra_hide_topic", true);
        bundle.putInt("extra_container_background", R.color.color_activity_bg);
        bundle.putBoolean("extra_is_show_del", true);
        bundle.putBoolean("extra_is_show_refresh", true);
        mMomentsFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of it not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mContainerLayout, mMomentsFragment)
                .commitAllowingStateLoss();
    }

    @XClick(ids = {"ivHomeIndicate"})
    public void onHomeIndicateClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = view.getId();
        // The home indicator simply closes the screen.
        if (id == R.id.ivHomeIndicate) {
            finish();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
