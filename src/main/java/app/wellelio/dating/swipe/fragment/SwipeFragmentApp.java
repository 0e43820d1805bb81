/*
 * Swipe screen that keeps a like-icon badge and a bottom action bar in step with server notices
 * and the card stack. Notice counts are fetched when the view is created, when the fragment
 * becomes visible and two seconds after an inner-notice event. Each successful fetch is posted on
 * the event bus and drawn as a badge. The bottom bar's visibility follows both the swipe status
 * and whether cards are loaded and the cached user has a main photo. Clicks are dropped by the
 * fast-click check, and otherwise swipe or open chat on the top card, switch tabs or open filters.
 */
package app.wellelio.dating.swipe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.wellelio.dating.R;
import app.wellelio.dating.swipe.SwipeFiltersActivity;
import app.wellelio.dating.utils.AppRateUtils;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.NoticeBean;
import x.dating.api.response.GetNoticeRes;
import x.dating.lib.app.XApp;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.model.TabCacheBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.ProfilesUpdateEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.swipe.config.Status;
import x.dating.swipe.fragment.SwipeFragment;
import x.dating.swipe.widget.CardLayout;

@XLyt(lyt = "frag_swipe")
public class SwipeFragmentApp extends SwipeFragment {

    @XView
    private ViewGroup mBottomLayout;

    @XView
    private View ivLike;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        httpGetNotice();
    }

    @Override
    public void onHiddenChanged() {
        // Hiding the fragment does nothing; only becoming visible triggers a refetch.
        if (isVisible)
            httpGetNotice();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void httpGetNotice() {
        XClient.getNotice().enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                if (res == null || res.getRes() == null)
                    return;
                // Posts the NoticeBean itself, whereas ContactsFragment wraps the same data in a
                // NoticeUpdateEvent before posting.
                XEventBus.getInstance().post(res.getRes());
                onNoticeGot(res.getRes());
            }
        });
    }

    @Override
    protected void onNoticeGot(NoticeBean notice) {
        // The badge sums two counts, e.g. 3 new likes and 2 new matches draw 5, placed with an
        // offset of -12.
        int count = notice.getNewLikes() + notice.getNewMatches();
        XVUtils.makeBadgeView(mContext, ivLike, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -12, count);
    }

    @Override
    public void onStatusChange(final int previousStatus, final int currentStatus) {
        super.onStatusChange(previousStatus, currentStatus);

        // The bar is shown for browse and hidden for scanning and terminated. Other values leave it unchanged.
        if (currentStatus == Status.STATUS_SPARK_BROWSE) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else if (currentStatus == Status.STATUS_SPARK_TERMINATED
                || currentStatus == Status.STATUS_SPARK_SCANNING) {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setCardDataListener() {
        mCardLayout.setDataListener(data -> {
            // The first visibility set is replaced by the second, so the final rule is cards
            // present and a main photo on the cached user; cards loaded but no photo hides the
            // bar.
            boolean hasData = data != null && !data.isEmpty();
            mBottomLayout.setVisibility(hasData ? View.VISIBLE : View.GONE);

            CUserBean user = XApp.getInstance().getCachedUser();
            boolean hasProfile = user != null && !TextUtils.isEmpty(user.getMainPhoto());
            mBottomLayout.setVisibility(hasData && hasProfile ? View.VISIBLE : View.GONE);
            return true;
        });
    }

    @Override
    protected CardLayout.OnLikedListener getLikedListener() {
        return (profileBean, like) -> {
            // Runs for every like callback; the like flag is not passed, only the profile id.
            AppRateUtils.doRateUsWhenLike(getFragmentManager(), profileBean.getId());
        };
    }

    @Override
    @XClick(ids = {"ivLike"})
    public void onLikeClick(View v) {
        if (XVUtils.isFastClick())
            return;

        // The tab switch goes through the bus rather than directly, so whichever subscriber
        // handles TabSwitchEvent decides what tab 8 shows.
        XEventBus.getInstance().post(new TabSwitchEvent(8));
    }

    @XClick(ids = {"btnSearch"})
    public void onBrowseClick(View v) {
        if (XVUtils.isFastClick())
            return;

        TabCacheBean tabBean = TabCacheBean.getInstance();
        // The chosen tab is stored and cached before the switch event goes out, so subscribers see
        // tab 1 already saved.
        tabBean.setCurrentTab(1);
        tabBean.cache();
        XEventBus.getInstance().post(new TabSwitchEvent(1));
    }

    @XClick(ids = {"btnFilter"})
    public void onFilterClick(View v) {
        if (XVUtils.isFastClick())
            return;

        startActivity(new Intent(mContext, SwipeFiltersActivity.class));
    }

    @Override
    @XClick(ids = {"btnLike", "btnMessage", "btnDislike"})
    public void onOperateClick(View v) {
        CUserBean user = XApp.getInstance().getCachedUser();
        boolean hasProfile = user != null && !TextUtils.isEmpty(user.getMainPhoto());
        // Like, message and dislike stay inert without a main photo, the same condition that hides
        // the bottom bar.
        if (XVUtils.isFastClick() || !hasProfile)
            return;

        int id = v.getId();
        // Like and dislike swipe the top card right or left; message opens a chat without swiping.
        if (id == R.id.btnLike) {
            mCardLayout.swipeCard(true);
        } else if (id == R.id.btnMessage) {
            mCardLayout.openChat();
        } else if (id == R.id.btnDislike) {
            mCardLayout.swipeCard(false);
        }
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onProfilesUpdate(ProfilesUpdateEvent event) {
        super.onProfilesUpdate(event);
    }

    @Override
    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        onNoticeGot(event.getNoticeBean());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // Waits two seconds before asking the server for fresh counts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                httpGetNotice();
            }
        }, 2000);
    }

}
