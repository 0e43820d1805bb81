/*
 * Shows the user's moment notices as a paged list with pull-to-refresh and load-more, 15 per page.
 * initUI shows a loader and calls onRefresh, which resets to page 1, while onLoadMore advances the
 * page; both go through httpGetNoticesList. Its callback clears or appends to noticesList, the
 * list the adapter holds by reference. An empty result shows the custom empty state, and a failed
 * request shows a retryable network error only while nothing is listed.
 */
package x.dating.moments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.MomentsNoticeBean;
import x.dating.api.response.GetMomentsNoticeRes;
import x.dating.api.response.XResp;
import x.dating.lib.app.XActivity;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;
import x.dating.moments.adapter.NoticesAdapter;

@XLyt(lyt = "atty_moment_notices")
public class NoticesActivity extends XActivity implements XRefresh.OnRefreshListener {

    @XResource(type = "drawable") private int icEmptyNotices;

    @XView protected RecyclerView mRecyclerView;
    @XView protected XRefresh mRefreshLayout;
    @XView protected XLoading mDataLoadLayout;

    @XView private ImageView ivEmpty;
    @XView private TextView tvEmpty;

    //Data
    private NoticesAdapter adapter;
    private List<MomentsNoticeBean> noticesList = new ArrayList<>();
    private Call<GetMomentsNoticeRes> getDataCall;
    //Page
    private boolean isRefresh;
    /**
     * Page to request next; onRefresh resets it to 1 and onLoadMore increments it.
     */
    private int pageNum = 1;

    @Override protected void initTopBar() {
        setCenterTitle(R.string.label_notices_title);
    }

    @Override protected void initUI(Bundle savedInstanceState) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new NoticesAdapter(mContext, noticesList);
        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);
        // Sets the image and text for the empty state before the first load.
        ivEmpty.setImageResource(icEmptyNotices);
        tvEmpty.setText(R.string.tips_empty_notice);
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @Override public void onRefresh() {
        pageNum = 1;
        isRefresh = true;
        httpGetNoticesList();
    }

    @Override public void onLoadMore() {
        pageNum++;
        isRefresh = false;
        httpGetNoticesList();
    }

    private void httpGetNoticesList() {
        getDataCall = XClient.getNoticeList(pageNum, 15);
        getDataCall.enqueue(new XCallBack<GetMomentsNoticeRes>() {
            @Override public void onSuccess(Call<GetMomentsNoticeRes> call, GetMomentsNoticeRes response) {
                // isRefresh is read when the response arrives, not captured when the request was
                // made.
                if (isRefresh) {
                    noticesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();
                if (response != null && response.getRes() != null && !response.getRes().isEmpty()) {
                    noticesList.addAll(response.getRes());
                }
                adapter.notifyDataSetChanged();
                // With nothing listed, the custom state replaces the content shown just above.
                if (noticesList.isEmpty()) {
                    mDataLoadLayout.showCustom();
                } else {
                    mDataLoadLayout.showContent();
                }
            }

            // A network failure reaches only this one-argument onError.
            @Override public void onError(XResp resp) {
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override public void onError(XResp resp, final Call<GetMomentsNoticeRes> retryCall) {
                // Already loaded notices stay on screen; the full error view only replaces an
                // empty list, and its retry restarts from page 1.
                if (!noticesList.isEmpty()) return;
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (XVUtils.isFastClick()) return;
                        if (retryCall != null) retryCall.cancel();
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    /**
     * A manual reload from the first page, with the loader shown.
     */
    @XClick(ids = "btnRefresh") public void onRefreshClick(View v) {
        if (XVUtils.isFastClick()) return;
        mDataLoadLayout.showLoading();
        onRefresh();
    }

    @XClick(ids = { "ivHomeIndicate" }) @Override public void onClick(View v) {
        if (XVUtils.isFastClick()) return;
        onBackPressed();
    }

    @Override protected void onDestroy() {
        // Cancels the pending request before the base class tears down.
        if (getDataCall != null) getDataCall.cancel();
        super.onDestroy();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD) public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
