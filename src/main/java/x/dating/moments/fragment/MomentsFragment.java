/*
 * Shows a paged list of moments, either for every user or for one profile, with pull-to-refresh
 * and load-more driven by XRefresh. Each request's result replaces dataList or is appended to it,
 * depending on isRefresh, and the adapter shares that same list. The fragment registers on the
 * event bus in onViewCreated. Bus events then patch dataList in place for comments, votes and
 * deletions, or trigger a refresh. It also keeps a notice badge on btnNotices up to date. Its post
 * button starts a photo upload whose success event opens the publish screen.
 */
package x.dating.moments.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;
import com.isseiaoki.simplecropview.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MomentBean;
import x.dating.api.model.NoticeBean;
import x.dating.api.response.GetMomentsRes;
import x.dating.api.response.GetNoticeRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.constant.XPhotoConst;
import x.dating.lib.dialog.UploadPhotoDialog;
import x.dating.lib.dialog.XProgressDialog;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.PhotoUploadSuccessEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;
import x.dating.moments.R;
import x.dating.moments.adapter.MomentsAdapter;
import x.dating.moments.event.MomentCommentsEvent;
import x.dating.moments.event.MomentDelEvent;
import x.dating.moments.event.MomentPostEvent;
import x.dating.moments.event.MomentVoteEvent;

@XLyt(lyt = "frag_moments")
public class MomentsFragment extends XFragment implements XRefresh.OnRefreshListener {

    /**
     * Number of moments asked for per page.
     */
    private static final int PAGE_SIZE = 5;

    /**
     * The most recent list request; callbacks compare against it to drop answers from requests
     * that were replaced.
     */
    protected Call<GetMomentsRes> getMomentsCall;
    /**
     * Same list instance the adapter renders, so any change to it needs an adapter notify.
     */
    public List<MomentBean> dataList = new ArrayList<>();
    protected MomentsAdapter adapter;
    /**
     * 1-based page index; refresh resets it and load-more increments it.
     */
    protected int pageNum = 1;
    private boolean isRefresh = true;
    /**
     * Defaults to true only when no arguments exist; with arguments, a missing extra_is_show_del
     * gives false.
     */
    protected boolean isShowDel = true;

    @XView protected RecyclerView mRecyclerView;
    @XView protected XRefresh mRefreshLayout;
    @XView protected XLoading mDataLoadLayout;
    @XView protected View btnNotices;
    @XView private ImageView btnPost;

    @XView private ViewGroup mTopLayout;
    @XView private ViewGroup mRootViewLayout;
    private XProgressDialog progressDialog;
    private final Handler noticeHandler = new Handler();
    protected boolean hideTitle;

    @XView protected ImageView ivEmpty;
    @XResource(type = "drawable") private int icEmptyMoments;
    @XView protected TextView tvEmpty;
    /**
     * -1 means no profile filter, so moments from all users are listed.
     */
    protected long profileId = -1;

    public MomentsFragment() {
    }

    /**
     * container_background should be a resource id; smaller values are ignored by dillWithBundle.
     */
    public static MomentsFragment newInstance(long profile_id, boolean hide_page_title, int container_background, boolean is_show_del, boolean is_show_post) {
        Bundle args = new Bundle();
        args.putLong("extra_user_id",profile_id);
        args.putBoolean("extra_hide_page_title", hide_page_title);
        args.putInt("extra_container_background", container_background);
        args.putBoolean("extra_is_show_del", is_show_del);
        args.putBoolean("extra_is_show_post", is_show_post);
        MomentsFragment frag = new MomentsFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are read before initList because isShowDel is handed to the adapter there.
        dillWithBundle();
        initList();
        // The listener is set and the loading view shown before the first refresh starts.
        mRefreshLayout.setRefreshListener(this);
        mDataLoadLayout.showLoading();
        onRefresh();
        progressDialog = new XProgressDialog(mContext);
        // The guard avoids a second registration when the view is created again for the same
        // fragment.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }

        httpGetNotice();
    }

    protected void dillWithBundle() {
        Bundle args = getArguments();
        if (args != null) {
            profileId = args.getLong("extra_user_id", -1);
            hideTitle = args.getBoolean("extra_hide_page_title", false);
            int container_background = args.getInt("extra_container_background", -1);
            if(mTopLayout != null) {
                mTopLayout.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            }
            // only values in the app resource id range are applied
            if (container_background > 0x7f000000) {
                if(mRootViewLayout != null) {
                    mRootViewLayout.setBackgroundResource(container_background);
                }
            }
            isShowDel = args.getBoolean("extra_is_show_del",false);
            // The post button keeps its layout visibility unless the caller passed
            // extra_is_show_post explicitly.
            if (btnPost != null && args.containsKey("extra_is_show_post")) {
                btnPost.setVisibility(args.getBoolean("extra_is_show_post", true) ? View.VISIBLE : View.GONE);
            }
        }
        ivEmpty.setImageResource(icEmptyMoments);
        // With cached user 42 and profileId 42 the empty text invites posting; profileId -1 or
        // another id gives the generic empty text.
        CUserBean mUser = XApp.getInstance().getCachedUser();
        if(mUser != null && mUser.getId() == profileId) {
            tvEmpty.setText(R.string.tips_empty_post_moments);
        } else {
            tvEmpty.setText(R.string.tips_moments_list_empty);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void httpGetNotice() {
        Call<GetNoticeRes> noticeCall = XClient.getNotice();
        noticeCall.enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                // A response without a NoticeBean leaves the badge unchanged.
                if (res != null && res.getRes() != null) {
                    onNoticeGot(res.getRes());
                }
            }
        });
    }

    protected void onNoticeGot(NoticeBean noticeBean) {
        // Reposts the notice on the bus for other subscribers, then sets the badge to new comments
        // plus new likes (3 + 2 shows 5) at top-centre, offset -12.
        XEventBus.getInstance().post(noticeBean);
        int total = noticeBean.getNewMomentsComments() + noticeBean.getNewMomentsLikes();
        XVUtils.makeBadgeView(mContext, btnNotices, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -12.0F, total);
    }

    protected void initList() {
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(llm);
        // The adapter gets dataList itself, not a copy, which is why the fragment only notifies
        // after changing it.
        adapter = new MomentsAdapter(mActivity, dataList);
        adapter.setFragmentManager(getFragmentManager());
        adapter.setShowDel(isShowDel);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // Resets to the first page; the success handler clears the old items because isRefresh is
        // true.
        pageNum = 1;
        isRefresh = true;
        httpGetMomentsList();
    }

    @Override
    public void onLoadMore() {
        // Two load-mores after a refresh request page 3 with 5 items per page; the results are
        // appended.
        pageNum++;
        isRefresh = false;
        httpGetMomentsList();
    }

    protected void httpGetMomentsList() {
        // Each load cancels the previous call and replaces getMomentsCall; answers to a replaced call are dropped.
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }
        makeGetMomentsCall();
        // Captured so each callback can tell whether its call is still the current one.
        final Call<GetMomentsRes> thisCall = getMomentsCall;
        getMomentsCall.enqueue(new XCallBack<GetMomentsRes>() {
            @Override
            public void onSuccess(Call<GetMomentsRes> call, GetMomentsRes res) {
                if (thisCall != getMomentsCall) {
                    return;
                }
                // A refresh replaces the list and a load-more appends, and each finishes its own
                // indicator.
                if (isRefresh) {
                    dataList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();
                // A null or empty page adds nothing, so a load-more past the end leaves the list
                // as it was.
                if (res != null && res.getRes() != null && !res.getRes().isEmpty()) {
                    dataList.addAll(res.getRes());
                }
                adapter.notifyDataSetChanged();
                if (dataList.isEmpty()) {
                    // Without a cached user the own-post empty text is kept; only a known user
                    // viewing another profile, or all moments, gets the generic text.
                    int tips_id = R.string.tips_empty_post_moments;
                    CUserBean user = XApp.getInstance().getCachedUser();
                    if (user != null && (user.getId() != profileId)) {
                        tips_id = R.string.tips_moments_list_empty;
                    }
                    mDataLoadLayout.showEmpty(XVUtils.getString(tips_id), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDataLoadLayout.showLoading();
                            onRefresh();
                        }
                    });
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            // A network failure reaches only this one-argument onError.
            @Override
            public void onError(XResp response) {
                if (thisCall != getMomentsCall) {
                    return;
                }
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(XResp response, final Call<GetMomentsRes> retryCall) {
                if (thisCall != getMomentsCall) {
                    return;
                }
                // The network-error page replaces the list only when nothing is shown; otherwise
                // existing items stay visible.
                if (!dataList.isEmpty()) {
                    return;
                }
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (XVUtils.isFastClick()) {
                            return;
                        }
                        // The failed call is cancelled before a fresh refresh builds a new
                        // request.
                        if (retryCall != null) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    protected void makeGetMomentsCall() {
        CUserBean user = XApp.getInstance().getCachedUser();
        // Without a cached user no gender filter is sent.
        String filterGender = user == null ? null : user.getFilterGender();
        // profileId -1 sends an empty user id (all moments); profileId 42 sends "42".
        if(profileId < 0) {
            getMomentsCall = XClient.getMomentsList("",filterGender, pageNum, PAGE_SIZE);
        } else {
            getMomentsCall = XClient.getMomentsList(profileId + "", filterGender, pageNum, PAGE_SIZE);
        }
    }

    @Override
    @XClick(ids = "btnNotices")
    public void onClick(View v) {
        if (XVUtils.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.btnNotices) {
            openNotice();
        }
    }

    public void openNotice() {
        RouteX.getInstance().make(mContext).build("NoticesActivity").navigation();
    }

    @XClick(ids = "btnPost")
    public void onPostClick(View view) {
        if (XVUtils.isFastClick()) {
            return;
        }
        Bundle bundle = new Bundle();
        // The upload type marks the photo as a moment photo so onPhotoUploaded can recognise its
        // success event.
        bundle.putInt("upload_type", XPhotoConst.PHOTO_TYPE_MOMENTS);
        bundle.putSerializable("arg_crop_mode", getCropMode());
        UploadPhotoDialog.newInstance(bundle).show(getFragmentManager(), "UploadPhotoDialog");
    }

    //upload moment photo success
    @Subscribe
    public void onPhotoUploaded(PhotoUploadSuccessEvent event) {
        // Upload events of other types, or without a URL, are ignored.
        if (event == null || TextUtils.isEmpty(event.pictureUrl)
                || event.uploadType != XPhotoConst.PHOTO_TYPE_MOMENTS) {
            return;
        }
        String url = event.pictureUrl;

        Bundle bundle = new Bundle();
        bundle.putString("extra_image_url", url);
        // The same crop mode used for the upload is passed on to the publish screen.
        bundle.putSerializable("arg_crop_mode", getCropMode());

        RouteX.getInstance().make(mContext).build("PublishActivity")
                .with(bundle).navigation();

    }

    /**
     * Override to change how moment photos are cropped; square by default.
     */
    protected CropImageView.CropMode getCropMode() {
        return CropImageView.CropMode.SQUARE;
    }

    @Subscribe
    public void onMomentPostEvent(MomentPostEvent bean) {
        onRefresh();
        // After a new post the list reloads from page 1 and scrolls to the top where the new post
        // lands.
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Subscribe
    public void onMomentCommentsEvent(MomentCommentsEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // Only the first moment with a matching id is changed; the adapter is notified even if
        // none matched.
        for (MomentBean bean : dataList) {
            if (bean.getId().equals(event.momentBeanId)) {
                bean.setTotalComments(bean.getTotalComments() + 1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMomentVoteEvent(MomentVoteEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        for (MomentBean bean : dataList) {
            if (bean.getId().equals(event.momentId)) {
                bean.setVoted(event.isVoted ? 1 : 0);
                // The count moves by one and is clamped at 0: 4 voted gives 5, and 0 unvoted gives
                // 0 rather than -1.
                int like = event.isVoted ? bean.getTotalVotes() + 1 : bean.getTotalVotes() - 1;
                like = like <= 0 ? 0 : like;
                bean.setTotalVotes(like);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMomentDelEvent(MomentDelEvent event) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        boolean hasDel = false;
        int pos = 0;
        // pos ends as the index of the first match, for example 2 for the third item; with no
        // match hasDel stays false and nothing is removed.
        for (MomentBean bean : dataList) {
            if (bean.getId().equals(event.momentId)) {
                hasDel = true;
                break;
            }
            pos += 1;
        }
        if (hasDel && pos >= 0) {
            dataList.remove(pos);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEventBlockChanged(BlockChangedEvent event) {
        // Only a block reloads the list, dropping the blocked user's moments; an unblock changes
        // nothing here.
        if (event != null && event.isBlocked()) {
            onRefresh();
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent event) {
        final NoticeBean noticeBean = event.mNoticeBean;
        onNoticeGot(noticeBean);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // Waits 2000 ms before fetching notices again; each event schedules its own fetch.
        noticeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                httpGetNotice();
            }
        }, 2000);

    }

    @Override
    protected void onHiddenChanged() {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops pending delayed notice fetches so none runs after detach, then stops the list
        // request and bus delivery.
        noticeHandler.removeCallbacksAndMessages(null);
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Repeats the detach cleanup; the null and isRegistered guards make running it twice
        // harmless.
        if (getMomentsCall != null) {
            getMomentsCall.cancel();
        }
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
