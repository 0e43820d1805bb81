package x.dating.im.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.annotation.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.ConversationBean;
import x.dating.api.model.MessageBean;
import x.dating.api.response.GetConversationsRes;
import x.dating.api.response.GetUnreadMsgRes;
import x.dating.api.response.XResp;
import x.dating.im.IMService;
import x.dating.im.adapter.ConvAdapter;
import x.dating.im.event.EventDBMessageBeanAdd;
import x.dating.im.event.OnMsgReadEvent;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.ExitApplication;
import x.dating.lib.app.XApp;
import x.dating.lib.app.XFragment;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.MsgUpdateEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.utils.XVUtils;
import x.dating.lib.widget.XLoading;
import x.dating.lib.widget.XRefresh;

/**
 * Paged conversation list with pull-to-refresh and an unread count. It listens on XEventBus from
 * view creation until detach.
 */
@XLyt(lyt = "frag_conv")
public class ConversationFragment extends XFragment implements XRefresh.OnRefreshListener, ConvAdapter.OnItemDelListener
{
    @XView
    private View ivLoading;

    @XView
    private ViewGroup mPromptLayout;

    @XView
    protected ViewGroup mEmptyLayout;

    @XView
    private XLoading mDataLoadLayout;

    @XView
    protected RecyclerView mRecyclerView;

    @XView
    protected XRefresh mRefreshLayout;

    protected ConvAdapter mAdapter;

    /**
     * The adapter holds this same list. It is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged sees the changes.
     */
    private List<ConversationBean> conversationList = new ArrayList<>();

    private boolean isRefresh = false;

    /**
     * Page numbers start at 1. onRefresh resets the page to 1 and onLoadMore advances it by one.
     */
    private int pageNum;

    protected Call<GetConversationsRes> getListCall;

    /**
     * 未读消息数量
     */
    private int unreadMag = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // initView must run before the first load, because the response callback uses mAdapter and
        // mRefreshLayout.
        initView();
        mDataLoadLayout.showLoading();
        // The check avoids a second registration when the view is recreated while still
        // registered.
        if (!XEventBus.getInstance().isRegistered(this))
        {
            XEventBus.getInstance().register(this);
        }
        // The first load goes through onRefresh so page 1 replaces whatever the list holds.
        this.onRefresh();
    }

    @Override
    protected void onHiddenChanged()
    {
        if (isVisible())
        {
            httpGetConversations();
            httpGetUnreadMsg();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        IMService.getInstance().loginInIM();
        httpGetConversations();
        httpGetUnreadMsg();
    }

    /**
     * 获取未读消息数量
     */
    private void httpGetUnreadMsg()
    {
        Call<GetUnreadMsgRes> call = XClient.getUnreadMsg();
        call.enqueue(new XCallBack<GetUnreadMsgRes>()
        {
            @Override
            public void onSuccess(Call<GetUnreadMsgRes> call, GetUnreadMsgRes res)
            {
                // The server count overwrites the local counter. Later local increments build on
                // this value.
                unreadMag = res.getRes();
                XEventBus.getInstance().post(new MsgUpdateEvent(unreadMag));
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView()
    {
        //消息 列表
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefreshLayout.setRefreshListener(this);
        mAdapter = new ConvAdapter(mContext, conversationList);
        mAdapter.setDelListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh()
    {
        // The callback reads isRefresh to choose between clearing the list and appending to it.
        isRefresh = true;
        pageNum = 1;
        httpGetConversations();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore()
    {
        isRefresh = false;
        pageNum++;
        httpGetConversations();
    }

    /**
     * 获取会话列表
     */
    private void httpGetConversations()
    {
        // Page size is 15. The latest call is kept so onDetach and onDestroy can cancel it.
        getListCall = XClient.getConversationList(pageNum, 15);
        getListCall.enqueue(new XCallBack<GetConversationsRes>()
        {
            @Override
            public void onSuccess(Call<GetConversationsRes> call, GetConversationsRes res)
            {
                if (isRefresh)
                {
                    conversationList.clear();
                    mRefreshLayout.finishRefreshing();
                }
                else
                {
                    mRefreshLayout.finishLoadmore();
                }
                mDataLoadLayout.showContent();
                // A null or empty page still completes the refresh. An empty list then falls
                // through to the custom empty view.
                if (res != null && res.getRes() != null && !res.getRes().isEmpty())
                {
                    conversationList.addAll(res.getRes());
                }
                mAdapter.notifyDataSetChanged();
                if (conversationList.isEmpty())
                {
                    mDataLoadLayout.showCustom();
                }
                else
                {
                    mDataLoadLayout.showContent();
                }
            }

            // A network failure reaches only this one-argument onError.
            @Override
            public void onError(XResp res)
            {
                if (isRefresh)
                {
                    mRefreshLayout.finishRefreshing();
                }
                else
                {
                    mRefreshLayout.finishLoadmore();
                }
            }

            @Override
            public void onError(XResp res, Call<GetConversationsRes> retryCall)
            {
                // Retry restarts from page 1 through onRefresh rather than re-running retryCall,
                // which is cancelled instead.
                mDataLoadLayout.showNetworkError(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (XVUtils.isFastClick())
                        {
                            return;
                        }
                        if (retryCall != null)
                        {
                            retryCall.cancel();
                        }
                        mDataLoadLayout.showLoading();
                        onRefresh();
                    }
                });
            }
        });
    }

    @XClick(ids = {"btnRefresh"})
    @Override
    public void onClick(View view)
    {
        if (XVUtils.isFastClick())
        {
            return;
        }
        // This posts a tab switch with index 1; nothing is reloaded here.
        XEventBus.getInstance().post(new TabSwitchEvent(1));
    }

    /**
     * 消息数据库新增
     */
    @Subscribe
    public void onEventMessageBeanAdd(EventDBMessageBeanAdd eventDBMessageBeanAdd)
    {
        if (eventDBMessageBeanAdd != null && eventDBMessageBeanAdd.getMessageBean() != null)
        {
            //缓存联系人
            String profileId = "" + eventDBMessageBeanAdd.getMessageBean().getFromId();
            CUserBean cUserBean = XApp.getInstance().getCachedUser();
            // There is one cache per signed-in user id. Contacts are kept as comma-separated ids.
            ACache aCache = ACache.get(XApp.getInstance(), "cache_key_contacts_" + cUserBean.getId());
            String contacts = aCache.getAsString("cache_key_contacts");
            if (TextUtils.isEmpty(contacts))
            {
                contacts = profileId;
            }
            else if (-1 == ("," + contacts + ",").indexOf("," + profileId + ","))
            {
                contacts += ("," + profileId);
            }
            aCache.put("cache_key_contacts", contacts);
            //不在聊天界面时，更新消息数量和会话列表
            Activity activity = ExitApplication.getInstance().currentActivity();
            // The check matches on simple class name only. When no activity is current, nothing is
            // updated.
            if (activity != null && !"ChatActivity".equals(activity.getClass().getSimpleName()))
            {
                // The counter is incremented before posting, so subscribers receive the new total.
                XEventBus.getInstance().post(new MsgUpdateEvent(++unreadMag));
                // With no local rows to patch, the list is reloaded instead.
                if (conversationList == null || conversationList.isEmpty())
                {
                    //如果列表为空，重新获取列表
                    httpGetConversations();
                    return;
                }
                MessageBean messageBean = eventDBMessageBeanAdd.getMessageBean();
                boolean isExist = false;
                for (ConversationBean conversationBean : conversationList)
                {
                    // profileId is compared as a string against the decimal form of fromId.
                    if (conversationBean.getProfileId().equals("" + messageBean.getFromId()))
                    {
                        conversationBean.setUnreadMessageCnt(conversationBean.getUnreadMessageCnt() + 1);
                        conversationBean.setLastedMessage(messageBean.getBody());
                        mAdapter.notifyDataSetChanged();
                        isExist = true;
                        break;
                    }
                }
                // A sender not on the loaded pages triggers a reload so the server supplies the
                // row.
                if (!isExist)
                {
                    //列表不为空，没有找到当条消息；拉取接口，匹配正确的内容
                    httpGetConversations();
                }
            }
        }
    }

    @Subscribe
    public void onEventMessageRead(OnMsgReadEvent event)
    {
        httpGetConversations();
    }

    @Override
    public void onDetach()
    {
        // onDetach and onDestroy both release the call and the subscription. The isRegistered
        // guard keeps the second run harmless.
        super.onDetach();
        if (getListCall != null)
        {
            getListCall.cancel();
        }
        if (XEventBus.getInstance().isRegistered(this))
        {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (getListCall != null)
        {
            getListCall.cancel();
        }
        if (XEventBus.getInstance().isRegistered(this))
        {
            XEventBus.getInstance().unregister(this);
        }
    }

    @Override
    public void onItemDel(int size)
    {
        // The adapter reports how many rows remain; at zero, the empty view is shown.
        if (size <= 0)
        {
            mDataLoadLayout.showCustom();
        }
    }
}
