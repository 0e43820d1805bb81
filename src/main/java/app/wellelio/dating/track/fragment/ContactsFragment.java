/*
 * Hosts four contact lists (matches, likes received, own likes, visitors) in a pager with matching
 * tab buttons and badge counts. Tabs carry codes 0, 4, 1 and 2, mapped to pager pages 0 to 3. The
 * code comes from arguments, invalidate, TabSwitchEvent or a tab click, and setCurrentPage or
 * onTabClick moves the selection and page. Notice counts are fetched on resume and when shown
 * again, rebroadcast as NoticeUpdateEvent and drawn as badges; a page reporting its data clears
 * its badge. The fragment registers with the event bus after building its pages and unregisters on
 * detach or destroy.
 */
package app.wellelio.dating.track.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.wellelio.dating.R;
import app.wellelio.dating.cache.AppTabCache;
import app.wellelio.dating.track.adpter.ContactsPageAdapter;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.NoticeBean;
import x.dating.api.response.GetNoticeRes;
import x.dating.lib.app.XFragment;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteM;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.ComingNewEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.OnDataGotEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.track.fragment.LikesMeFragment;
import x.dating.track.fragment.MatchedFragment;
import x.dating.track.fragment.MyLikesFragment;
import x.dating.track.fragment.VisitorsFragment;

@XLyt(lyt = "frag_contacts")
public class ContactsFragment extends XFragment {

    private MatchedFragment mMatchedFragment;
    private MyLikesFragment mMyLikesFragment;
    private LikesMeFragment mLikesMeFragment;
    private VisitorsFragment mViewedMeFragment;

    @XView
    private TextView mTabMatches;

    @XView
    private TextView mTabLikesMe;

    @XView
    private TextView mTabLikes;

    @XView
    private TextView mTabVisitors;

    @XView
    private ViewPager mBottomLayout;

    private String currentPageStr;
    /**
     * The tab view currently marked selected; onTabClick compares against it, and it stays null
     * until setCurrentPage first runs.
     */
    private View selectTabView;
    private ContactsPageAdapter pageAdapter;
    /**
     * A tab code, not a pager index: 0 matches, 4 likes received, 1 own likes, 2 visitors.
     */
    private int currentTab = 0;
    private List<XFragment> pageList = new ArrayList<>(4);

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            currentTab = getArguments().getInt("extra_target_tab", 0);
        }

        // Clearing first keeps the list at exactly four pages when the view is created again.
        pageList.clear();
        mMatchedFragment = (MatchedFragment) RouteM.get("MatchedFragment");
        pageList.add(mMatchedFragment);
        mLikesMeFragment = (LikesMeFragment) RouteM.get("LikesMeFragment");
        pageList.add(mLikesMeFragment);
        mMyLikesFragment = (MyLikesFragment) RouteM.get("MyLikesFragment");
        pageList.add(mMyLikesFragment);
        mViewedMeFragment = (VisitorsFragment) RouteM.get("VisitorsFragment");
        pageList.add(mViewedMeFragment);

        pageAdapter = new ContactsPageAdapter(getChildFragmentManager(), pageList);
        mBottomLayout.setAdapter(pageAdapter);
        // Keeps one neighbouring page on each side alive beside the current one.
        mBottomLayout.setOffscreenPageLimit(1);
        setCurrentPage();

        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    /**
     * Deselects the old tab, then picks tab and page from currentTab; a code outside 0, 1, 2 and 4
     * matches no branch, so the previous tab is marked again and the page stays.
     */
    private void setCurrentPage() {
        if (selectTabView != null) selectTabView.setSelected(false);

        if (currentTab == 0) {
            selectTabView = mTabMatches;
            mBottomLayout.setCurrentItem(0);
        } else if (currentTab == 4) {
            selectTabView = mTabLikesMe;
            mBottomLayout.setCurrentItem(1);
        } else if (currentTab == 1) {
            selectTabView = mTabLikes;
            mBottomLayout.setCurrentItem(2);
        } else if (currentTab == 2) {
            selectTabView = mTabVisitors;
            mBottomLayout.setCurrentItem(3);
        }
        selectTabView.setSelected(true);
    }

    @Override
    public void invalidate(Bundle args) {
        // Returns before the view exists, when the pager field is still null.
        if (args == null || mBottomLayout == null)
            return;

        boolean needRefresh = false;
        if (args != null) {
            this.currentTab = args.getInt("extra_target_tab", 0);
            needRefresh = args.getBoolean("extra_is_refresh", false);
        }
        setCurrentPage();

        // Only a true extra_is_refresh posts a ComingNewEvent carrying the tab code.
        if (!needRefresh)
            return;

        XEventBus.getInstance().post(new ComingNewEvent(currentTab));
    }

    @Override
    protected void onHiddenChanged() {
        // Refetches counts only when the fragment becomes visible, not when it is hidden.
        if (isVisible())
            httpGetNotice();
    }

    @Override
    public void onResume() {
        super.onResume();

        httpGetNotice();
    }

    private void httpGetNotice() {
        XClient.getNotice().enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                if (res == null || res.getRes() == null)
                    return;
                // This fragment's own onNoticeUpdateEvent subscribes to this event type too, while
                // the direct call below draws the badges immediately.
                XEventBus.getInstance().post(new NoticeUpdateEvent(res.getRes()));
                onNoticeGot(res.getRes());
            }
        });
    }

    /**
     * Each tab badge takes its own count with an offset of -20; the own-likes tab gets none.
     */
    private void onNoticeGot(NoticeBean notice) {
        XVUtils.makeBadgeView(mContext, mTabMatches, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20,
                notice.getNewMatches());
        XVUtils.makeBadgeView(mContext, mTabLikesMe, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20,
                notice.getNewLikes());
        XVUtils.makeBadgeView(mContext, mTabVisitors, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20,
                notice.getNewVisitors());
    }

    @XClick(ids = "btnMessage")
    public void onMessageClick(View v) {
        if (XVUtils.isFastClick())
            return;

        XEventBus.getInstance().post(new TabSwitchEvent(3));
    }

    @XClick(ids = {"mTabMatches", "mTabLikesMe", "mTabLikes", "mTabVisitors"})
    public void onTabClick(View v) {
        if (XVUtils.isFastClick())
            return;

        int id = v.getId();
        // Clicking the tab that is already selected changes nothing.
        if (selectTabView.getId() == id)
            return;

        selectTabView.setSelected(false);
        // Uses the same code-to-page mapping as setCurrentPage; the two must change together.
        if (id == R.id.mTabMatches) {
            selectTabView = mTabMatches;
            currentTab = 0;
            mBottomLayout.setCurrentItem(0);
        } else if (id == R.id.mTabLikesMe) {
            selectTabView = mTabLikesMe;
            currentTab = 4;
            mBottomLayout.setCurrentItem(1);
        } else if (id == R.id.mTabLikes) {
            selectTabView = mTabLikes;
            currentTab = 1;
            mBottomLayout.setCurrentItem(2);
        } else if (id == R.id.mTabVisitors) {
            selectTabView = mTabVisitors;
            currentTab = 2;
            mBottomLayout.setCurrentItem(3);
        }
        // Only tab clicks save the code to AppTabCache; the setCurrentPage paths do not.
        AppTabCache.getInstance().setContactsTab(currentTab);
        selectTabView.setSelected(true);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        if (event == null || event.getNoticeBean() == null)
            return;
        onNoticeGot(event.getNoticeBean());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onDataGotEvent(OnDataGotEvent event) {
        if (event == null || TextUtils.isEmpty(event.page))
            return;

        // Page names match the router names used in onViewCreated; a page reporting its data
        // resets its tab badge to 0.
        if (event.page.equals("LikesMeFragment")) {
            XVUtils.makeBadgeView(mContext, mTabLikesMe, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20,
                    0);
        } else if (event.page.equals("VisitorsFragment")) {
            XVUtils.makeBadgeView(mContext, mTabVisitors, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20,
                    0);
        } else if (event.page.equals("MatchedFragment")) {
            XVUtils.makeBadgeView(mContext, mTabMatches, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20,
                    0);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        // Negative codes are ignored; any other code is stored, including ones with no branch in
        // setCurrentPage such as 3 or 8.
        if (event == null || event.tab <= -1)
            return;

        this.currentTab = event.tab;
        setCurrentPage();
    }

    @Override
    public void onDetach() {
        // Unregistering in both onDetach and onDestroy is guarded by isRegistered, so whichever
        // runs second skips the call.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
        super.onDestroy();
    }

}
