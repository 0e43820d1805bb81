/*
 * Base for a paged list of profiles. A subclass supplies the list type, the adapter, the
 * empty-state text and the Retrofit call for a page. This class handles loading, paging, and the
 * empty and error states. onViewCreated sets up the views and adapter, shows the loading view,
 * asks for page 1 and registers on the event bus. Each result goes through the subclass's
 * onDataLoaded, which fills the shared profilesList that the adapter shows. Bus events for likes
 * and upgrades then edit or reload that list, and the bus registration is dropped on detach or
 * destroy.
 */
package x.dating.track.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetLikesRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XView;
import x.dating.lib.route.RouteX;
import x.dating.lib.route.UpgradePageM;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.LikeProfileEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.rxbus.event.UserUpgradeEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;
import x.dating.track.R;
import x.dating.track.adapter.LikesListAdapter;

public abstract class DataLoadFragment extends XFragment implements XRefresh.OnRefreshListener, LikesListAdapter.OnItemOperateListener {

    @XView protected RecyclerView mRecyclerView;
    @XView protected XRefresh mRefreshLayout;
    @XView private XLoading mDataLoadLayout;

    @XView protected TextView btnRefresh;
    @XView protected TextView tvOr;
    @XView protected TextView btnSearch;
    @XView private TextView btnSubscribe;
    @XView private TextView btnSwipe;
    @XView private TextView emptyStateTitleTextView;
    @XView private ViewGroup mUpgradeLayout;
    
    public LikesListAdapter adapter;
    /**
     * Rows of every page loaded since the last refresh. Subclasses append to it in onDataLoaded,
     * and it is cleared when a refresh succeeds.
     */
    public List<ProfileBean> profilesList = new ArrayList<>();

    /**
     * Page to request, starting at 1. onRefresh resets it and onLoadMore advances it.
     */
    protected int pageNum = 1;
    /**
     * Read in the callback to tell a refresh result apart from a load-more result. A refresh
     * result replaces the rows and stops the refresh indicator. A load-more result appends and
     * stops the load-more indicator.
     */
    private boolean isRefresh;
    private Call<GetLikesRes> getDataCall;
    /**
     * Copied from getListType: 1 in LikesMeFragment, 2 in MyLikesFragment, 3 in MatchedFragment.
     * It picks the labels, the upgrade banner and how like events are applied.
     */
    protected int listType;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setLayoutManager();

        emptyStateTitleTextView.setText(getTempTipsRes());

        listType = getListType();
        // Type 1 gets the edit-profiles and unlock labels, and every other type gets the discover
        // label. btnRefresh is null-checked here, but btnSubscribe is not.
        if (listType == 1){
            if (btnRefresh != null) btnRefresh.setText(R.string.label_edit_profiles);
            btnSubscribe.setText(R.string.label_unlock_likes);
        } else {
            if (btnRefresh != null) btnRefresh.setText(R.string.btn_discover_new);
        }
        displayOperateBtn();
        // The adapter must exist before the listener is set and before onRefresh, because the
        // callback notifies it.
        makeAdapter();
        adapter.setOperateListener(this);
        mRecyclerView.setAdapter(adapter);

        mRefreshLayout.setRefreshListener(this);

        // The loading view stays until the first answer arrives.
        mDataLoadLayout.showLoading();
        
        onRefresh();

        // The check stops a repeated onViewCreated from registering twice.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    protected abstract int getTempTipsRes();

    protected void displayOperateBtn() {
    }

    protected abstract int getListType();

    protected abstract void makeAdapter();

    protected abstract Call<GetLikesRes> getDataLoadCall(int pageNum);

    protected void setLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    protected abstract void onDataLoaded(GetLikesRes res);

    @Override
    public void onRefresh() {
        // Page 1 with isRefresh set makes the success callback clear the old rows before the new
        // ones are added.
        pageNum = 1;
        isRefresh = true;
        httpGetProfileList();
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page, for example from 1 to 2, and keeps the current rows so that page
        // 2 is appended.
        pageNum++;
        isRefresh = false;
        httpGetProfileList();
    }

    private void httpGetProfileList() {
        getDataCall = getDataLoadCall(pageNum);
        // A null call from the subclass stops here with no request, so no indicator is finished.
        if (getDataCall == null) {
            return;
        }
        getDataCall.enqueue(new XCallBack<GetLikesRes>() {
            @Override
            public void onSuccess(Call<GetLikesRes> call, GetLikesRes res) {
                // Clearing before onDataLoaded makes a refresh replace the rows, while a load more
                // appends to them.
                if (isRefresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }

                mDataLoadLayout.showContent();

                onDataLoaded(res);

                adapter.notifyDataSetChanged();

                // If no rows remain after the subclass has added its page, the empty-state view is
                // shown. Otherwise the upgrade banner shows only for type 1, only when the cached
                // user has 0 gold, and only when UpgradePageM allows it for the LikesMeFragment
                // key.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                    if (XApp.getInstance().getCachedUser().getGold() == 0 && listType == 1 && UpgradePageM.getInstance().isShowUpgrade(LikesMeFragment.class.getSimpleName())) {
                        mUpgradeLayout.setVisibility(View.VISIBLE);
                    } else {
                        mUpgradeLayout.setVisibility(View.GONE);
                    }
                }
            }

            // A network failure reaches only this one-argument onError.
            @Override
            public void onError(XResp resp) {
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(XResp resp, Call<GetLikesRes> call) {
                // The error view's retry cancels the failed call, shows loading and starts again
                // from page 1.
                mDataLoadLayout.showNetworkError(view -> {
                    // Repeated fast taps are ignored, so one failure does not start several
                    // reloads.
                    if (XVUtils.isFastClick()) {
                        return;
                    }

                    if (call != null) {
                        call.cancel();
                    }

                    mDataLoadLayout.showLoading();

                    onRefresh();
                });
            }
        });
    }

    @Override
    public void onItemOperate(int remainCount) {
        // No rows left: the empty-state view.
        if(remainCount == 0){
            mDataLoadLayout.showCustom();
        }
    }

    @Override
    public void onOpenBilling() {

    }

    @XClick(ids = "btnRefresh")
    @Override
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        // Type 1 opens profile editing. Other types open MainActivity with extra_target_menu_item
        // set to 1.
        if (listType == 1) {
            RouteX.getInstance().make(mContext).build("EditProfilesActivity").navigation();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra_target_menu_item", 1);
            RouteX.getInstance().make(mContext).build("MainActivity").with(bundle).navigation();
        }
    }

    @XClick(ids = {"btnSearch", "btnSwipe"})
    public void onBtnClick(View v){
        if (XVUtils.isFastClick()) {
            return;
        }

        int id = v.getId();
        // btnSearch posts a TabSwitchEvent with 1, and btnSwipe posts one with 4.
        if (id == R.id.btnSearch){
            XEventBus.getInstance().post(new TabSwitchEvent(1));
        } else if (id == R.id.btnSwipe) {
            XEventBus.getInstance().post(new TabSwitchEvent(4));
        }
    }

    @XClick(ids = "btnRetry")
    public void onRetryClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }

        mDataLoadLayout.showLoading();

        onRefresh();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onUpgrade(UserUpgradeEvent event) {
        if (event != null) {
            // The banner follows the event's gold and shows only at 0. The adapter is then rebuilt
            // over the same profilesList and reattached.
            mUpgradeLayout.setVisibility(event.gold == 0 ? View.VISIBLE : View.GONE);

            makeAdapter();
            adapter.setOperateListener(this);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onLikeProfileEvent(LikeProfileEvent event){

        // Type 3: a match reloads from page 1 and a dislike removes the user. Type 2: a like
        // reloads, and a non-like removes the user. Type 1 keeps its rows and only clears the
        // liked-by-me flag on the unliked user's rows.
        switch (listType){
            case 3:
                if (event.isMatched()){
                    onRefresh();
                }
                if(!event.isLiked()){
                    doDislikeEvent(event.getUserID());
                }
                break;
            case 2:
                if (event.isLiked()){
                    onRefresh();
                } else {
                    doDislikeEvent(event.getUserID());
                }
                break;
            case 1:
                if (!event.isLiked()) {
                    if (profilesList.isEmpty()) {
                        return;
                    }

                    for (ProfileBean item : profilesList) {
                        if (item.getId() == event.getUserID()) {
                            item.setLikedByMe(0);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * Removes every row whose id matches, so two rows with id 7 both go. The iterator lets the
     * list shrink during the loop. If the list ends up empty, the empty-state view is shown.
     */
    private void doDislikeEvent(long userID){
        if (profilesList.isEmpty()) {
            return;
        }
        Iterator<ProfileBean> itr = profilesList.iterator();
        while (itr.hasNext()) {
            ProfileBean item = itr.next();
            if (item.getId() == userID) {
                itr.remove();
            }
        }
        adapter.notifyDataSetChanged();
        if (profilesList.isEmpty()) {
            mDataLoadLayout.showCustom();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both onDetach and onDestroy unregister. The isRegistered check makes whichever runs
        // second skip the call.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    protected abstract boolean canSwipe();
}
