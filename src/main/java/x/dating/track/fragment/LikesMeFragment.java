/*
 * Shows the profiles that liked the user as list type 1, loading 15 per page through
 * XClient.getLikesList with its flag true. When the server asks for a rating, status-1 rows are
 * marked visible only up to a server-given count, and that count runs across pages until a
 * refresh. Opening billing sets a flag that onResume reads. If the user returns still at 0 gold, a
 * tips dialog may be offered, and its button reloads the list and, after a delay, shows the rate
 * dialog. Every loaded page also schedules a notice fetch whose result is posted on the bus.
 */
package x.dating.track.fragment;

import android.os.Handler;
import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetLikesRes;
import x.dating.api.response.GetNoticeRes;
import x.dating.lib.app.XApp;
import x.dating.lib.dialog.RateUsDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.ComingNewEvent;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.utils.RateUsUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.track.R;
import x.dating.track.adapter.LikesListAdapter;
import x.dating.track.dialog.FreeTipsDialog;

@XLyt(lyt = "frag_track_likes")
public class LikesMeFragment extends DataLoadFragment implements LikesListAdapter.OnLikedListener, FreeTipsDialog.OnButtonClickListener {

    /**
     * Delay in milliseconds between the tips button and the rate dialog.
     */
    protected static final int DELAY_TIME_SHOW_RATE = 3000;
    /**
     * Rate mode and the visible quota are read from page 1 only and reused for later pages.
     * visibleCnt counts the status-1 rows seen since the last refresh.
     */
    private boolean isRateUs;
    private int visibleCnt;
    private long visibleTotalCnt;
    private boolean isOpenBilling = false;

    @Override
    protected boolean canSwipe() {
        return true;
    }

    @Override
    protected void displayOperateBtn() {

    }

    @Override
    protected void onDataLoaded(GetLikesRes res) {
        // Posted 1500 ms later on every call, even for an empty page, so each load fetches
        // notices.
        XApp.getInstance().getHandler().postDelayed(this::httpGetNotice, 1500);
        if (res == null || res.getRes() == null || res.getRes().isEmpty()) {
            return;
        }

        List<ProfileBean> data = res.getRes();

        if (listType == 1) {
            //is rate us
            if (pageNum == 1) {
                isRateUs = res.getIsRate() > 0;
                visibleTotalCnt = res.getTotalVisibleCnt();
            }

            if (isRateUs) {
                dillWithRate(res, data);
            }
        }

        // Appended after marking, so the adapter sees the rows with their visibility already set.
        profilesList.addAll(data);
    }

    /**
     * With a quota of 2, three status-1 rows on page 1 become visible, visible, hidden, as
     * visibleCnt goes 0, 1, 2. Later pages are then fully hidden, because the count does not
     * reset. Rows with another status are neither changed nor counted.
     */
    protected void dillWithRate(GetLikesRes res, List<ProfileBean> data){
        long totalVisibleCnt = visibleTotalCnt;
        for (ProfileBean profile: data){
            if (profile.getStatus() == 1){
                profile.setVisible(visibleCnt < totalVisibleCnt);
                visibleCnt++;
            }
        }
    }

    @Override
    protected int getListType() {
        return 1;
    }

    @Override
    public void onRefresh() {
        // Reset before super.onRefresh, so the reloaded page 1 counts from zero.
        visibleCnt = 0;
        super.onRefresh();
    }

    private void httpGetNotice() {
        XClient.getNotice()
                .enqueue(new XCallBack<GetNoticeRes>() {
                    @Override
                    public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                        if (res != null && res.getRes() != null) {
                            XEventBus.getInstance().post(new NoticeUpdateEvent(res.getRes()));
                        }
                    }
                });
    }

    @Override
    protected void makeAdapter() {
        // Built at view creation and again by the base class on every upgrade event.
        adapter = new LikesListAdapter(mContext, profilesList, 1);
        adapter.setActivity(mActivity);
        adapter.setLikedListener(this);
    }

    @Override
    public void onLiked(ProfileBean profile, boolean like, boolean isMatched) {

    }

    @Override
    public void onOpenBilling() {
        // The row's tap has passed the fast-click check already.
        RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
        isOpenBilling = true;
    }

    @Override
    protected Call<GetLikesRes> getDataLoadCall(int pageNum) {
        return XClient.getLikesList(pageNum, 15, true);
    }

    @Override
    protected int getTempTipsRes() {
        return R.string.tips_like_me_empty;
    }

    @Override
    public void onResume() {
        super.onResume();

        CUserBean user = XApp.getInstance().getCachedUser();
        // Continues only after billing was opened and the cached user has no gold. Otherwise the
        // flag is left as it is.
        if (!isOpenBilling || user == null || user.getGold() > 0) {
            return;
        }
        // Cleared before the rate checks, so one billing visit offers the dialog at most once.
        isOpenBilling = false;
        boolean isAbTestShowRate = RateUsUtils.isShowRateUs(2);
        boolean isShowInLimitTime = RateUsUtils.canShowRateInLimitTime("cache_key_rate_time");
        boolean showRate = isAbTestShowRate && isShowInLimitTime;
        if (!showRate) {
            return;
        }

        FreeTipsDialog dialog = FreeTipsDialog.newInstance(R.string.label_rate_us_rate_likes, "like_me");
        dialog.setOnButtonClickListener(this);
        dialog.show(getFragmentManager(), "FreeTipsDialog");
    }

    @XClick(ids = {"mUpgradeLayout", "btnSubscribe"})
    public void onUpgradeClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        // The same route as onOpenBilling, with its own fast-click guard.
        RouteX.getInstance().make(mContext).build("BillingActivity").navigation();
        isOpenBilling = true;
    }

    @XClick(ids = "ivHomeIndicate")
    public void onHomeClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        // Tab 4 scrolls to the top and starts the refresh layout's refresh.
        if (event != null && event.getTab() == 4) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onUpgrade(UserUpgradeEvent event) {
        super.onUpgrade(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }

    @Override
    public void onButtonClick() {
        // Reloads from page 1 at once, and the rate dialog follows after DELAY_TIME_SHOW_RATE.
        onRefresh();

        new Handler().postDelayed(() -> {
            // A page closed meanwhile shows nothing. One that has stopped gets the dialog on its return,
            // as it is added allowing state loss.
            if (!isAdded()) return;
            RateUsDialog dialog = RateUsDialog.newInstance(R.string.label_rate_us_rate);
            dialog.setListener(RateUsUtils.getRateUsListener(null));
            getFragmentManager().beginTransaction().add(dialog, "RateUsDialog").commitAllowingStateLoss();
        }, DELAY_TIME_SHOW_RATE);
    }
}
