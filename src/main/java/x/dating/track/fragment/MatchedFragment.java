/*
 * Shows the user's matches as list type 3, loading 15 per page through XClient.getMatchedList.
 * Each non-empty page is appended to the base class's profilesList, and the adapter is built with
 * type 3 and no liked listener. Like events go to the base handler, where a match reloads the list
 * and a dislike removes that user. A ComingNewEvent for tab 4 scrolls to the top and starts a
 * refresh, and the home indicator goes back.
 */
package x.dating.track.fragment;

import android.view.View;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetLikesRes;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.rxbus.event.ComingNewEvent;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.track.R;
import x.dating.track.adapter.LikesListAdapter;

@XLyt(lyt = "frag_track_likes")
public class MatchedFragment extends DataLoadFragment {

    @Override
    protected boolean canSwipe() {
        return true;
    }

    @Override
    protected void displayOperateBtn() {

    } 

    @Override
    protected int getListType() {
        return 3;
    }

    @Override
    protected void onDataLoaded(GetLikesRes res) {
        // A null or empty page adds nothing. After a refresh the rows were already cleared, so the
        // base callback then shows the empty-state view.
        if (res == null || res.getRes() == null || res.getRes().isEmpty()) {
            return;
        }

        List<ProfileBean> data = res.getRes();
        profilesList.addAll(data);
    }

    @Override
    protected void makeAdapter() {
        adapter = new LikesListAdapter(mContext, profilesList, 3);
        adapter.setActivity(mActivity);
    }

    @Override
    protected Call<GetLikesRes> getDataLoadCall(int pageNum) {
        return XClient.getMatchedList(pageNum, 15);
    }

    @Override
    protected int getTempTipsRes() {
        return R.string.tips_matched_empty;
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
    @Override
    public void onLikeProfileEvent(LikeProfileEvent event) {
        super.onLikeProfileEvent(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onComingNew(ComingNewEvent event) {
        if (event != null && event.getTab() == 4) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.startRefresh();
        }
    }
}
