/*
 * Lists blocked users fetched from the server in pages of 15, with pull-to-refresh and load-more.
 * onRefresh and onLoadMore set pageNum and isRefresh before httpGetBlockList runs. The callback
 * then reads isRefresh to decide whether to clear profilesList and which indicator to stop. The
 * adapter holds the same list instance, so changing profilesList and calling notifyDataSetChanged
 * redraws the rows. Unblock events from the bus remove matching users, and each empty or error
 * state offers a tap that reloads from page 1.
 */
package x.dating.basic.settings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ProfileBean;
import x.dating.api.response.GetBlockUsersRes;
import x.dating.api.response.XResp;
import x.dating.basic.R;
import x.dating.basic.settings.adapter.BlacklistAdapter;
import x.dating.lib.app.XActivity;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.BlockChangedEvent;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;

@XLyt(lyt = "atty_blacklist")
public class BlacklistActivity extends XActivity implements XRefresh.OnRefreshListener {

    @XView
    private XLoading mDataLoadLayout;
    @XView
    protected RecyclerView mRecyclerView;

    /**
     * Handed to the adapter by reference in makeAdapter, so it must be cleared and filled in
     * place; assigning a new list here would detach it from what the adapter shows.
     */
    protected List<GetBlockUsersRes.BlockUserBean> profilesList = new ArrayList<>();
    protected BlacklistAdapter adapter;
    @XView
    private XRefresh mRefreshLayout;

    private boolean isRefresh;
    private Call<GetBlockUsersRes> getDataCall;
    private int pageNum = 1;

    @Override
    protected void initTopBar() {
        setCenterTitle(R.string.label_block_users);
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        initLayoutManager();
        makeAdapter();
        adapter.setListener(new BlacklistAdapter.OnItemOperateListener() {
            @Override
            public void onItemUnblock(int position) {
                // Only a reported position of 0 switches to the empty view with a reload action;
                // any other position leaves the layout as it is.
                if (position == 0) {
                    mDataLoadLayout.showEmpty(XVUtils.getString(R.string.tips_blocked_users_empty),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDataLoadLayout.showLoading();
                                    onRefresh();
                                }
                            });
                }
            }
        });
        mRecyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshListener(this);
        // The loading view covers the screen until the first page answers or fails.
        mDataLoadLayout.showLoading();
        onRefresh();
        // The guard keeps a second initUI from registering twice; onDestroy undoes the
        // registration.
        if (!XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().register(this);
        }
    }

    protected void initLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    protected void makeAdapter() {
        adapter = new BlacklistAdapter(mContext, profilesList);
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 and, with isRefresh true, the next successful response replaces the
        // list instead of appending to it.
        pageNum = 1;
        isRefresh = true;
        httpGetBlockList();
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request, e.g. after pages 1 and 2 have loaded, this
        // asks for page 3.
        pageNum++;
        isRefresh = false;
        httpGetBlockList();
    }

    private void httpGetBlockList() {
        // Only the latest call is kept in getDataCall, which is the one onDestroy cancels.
        getDataCall = XClient.getBlockList(pageNum, 15);
        getDataCall.enqueue(new XCallBack<GetBlockUsersRes>() {
            @Override
            public void onSuccess(Call<GetBlockUsersRes> call, GetBlockUsersRes result) {
                // isRefresh is read when the response arrives, so it reflects whichever of
                // onRefresh or onLoadMore ran last.
                if (isRefresh) {
                    profilesList.clear();
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();
                // A null result or an empty block list adds nothing; after a refresh the list was
                // already cleared, so it stays empty and the empty view is shown below.
                if (result != null && result.getBlocks() != null
                        && !result.getBlocks().isEmpty()) {
                    profilesList.addAll(result.getBlocks());
                }
                adapter.notifyDataSetChanged();
                // The check covers the whole list, so a load-more page that returns nothing still
                // shows the earlier rows.
                if (profilesList.isEmpty()) {
                    mDataLoadLayout.showEmpty(XVUtils.getString(R.string.tips_blocked_users_empty),
                            new View.OnClickListener() {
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

            @Override
            public void onError(final XResp xResp, final Call<GetBlockUsersRes> retryCall) {
                // The error view replaces the list, and its tap restarts from page 1 rather than
                // re-sending the failed page.
                mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // avoid repeat clicks
                        if (XVUtils.isFastClick()) return;
                        // retryCall may be null; when present it is cancelled before a fresh
                        // page-1 request starts.
                        if (null != retryCall) {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }

            // A network failure reaches only this one-argument onError.
            @Override
            public void onError(XResp resp) {
                // Stops only the indicator that matches the current request type, leaving the list
                // and layout untouched.
                if (isRefresh) {
                    mRefreshLayout.finishRefreshing();
                } else {
                    mRefreshLayout.finishLoadmore();
                }
            }
        });
    }

    @XClick(ids = {"ivHomeIndicate"})
    public void onHomeClick(View view) {
        if (XVUtils.isFastClick()) return;
        onBackPressed();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onBlockChangedEvent(BlockChangedEvent event) {
        // Only unblock events are handled; a block event does not add a row here.
        if (!event.isBlocked()) {
            if (null != profilesList && !profilesList.isEmpty()) {
                // Removing through the iterator avoids a ConcurrentModificationException, and
                // every entry with a matching id is dropped, duplicates included.
                for (Iterator<GetBlockUsersRes.BlockUserBean> iterator = profilesList.iterator(); iterator.hasNext(); ) {
                    ProfileBean bean = iterator.next();
                    if (bean.getId() == event.getUserID()) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
                if (profilesList.isEmpty()) {
                    // When the last row goes, the custom layout is shown rather than the empty
                    // view with its reload tap.
                    mDataLoadLayout.showCustom();
                }
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the last page request started, the only one this activity keeps a handle to.
        if (null != getDataCall) {
            getDataCall.cancel();
        }
        // Unregisters so bus events stop reaching this destroyed activity.
        if (XEventBus.getInstance().isRegistered(this)) {
            XEventBus.getInstance().unregister(this);
        }
    }
}
