/*
 * Main screen that shows a route-named fragment in a content frame under a bottom tab bar, and
 * keeps the tab badges current. getExtraData settles the starting tab from the launch intent, and
 * initUI passes that tab to the tab layout; tab clicks then come back to onTabItemClick, which
 * swaps the fragment. A push bundle in the intent can instead start the visitors or likes screen.
 * Each resume fetches notices and the unread count. Bus events also switch tabs, reconnect the
 * message server and show in-app notices.
 */
package x.dating.basic.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import retrofit2.Call;

import x.dating.api.XClient;
import x.dating.api.model.NoticeBean;
import x.dating.api.response.GetNoticeRes;
import x.dating.api.response.GetUnreadMsgRes;
import x.dating.basic.R;
import x.dating.basic.main.widget.OnTabItemClickListener;
import x.dating.basic.main.widget.TabMenuLayout;
import x.dating.lib.app.XActivity;
import x.dating.lib.constant.XFCMConst;
import x.dating.lib.http.XCallBack;
import x.dating.lib.inject.XLyt;
import x.dating.lib.inject.XView;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.MsgUpdateEvent;
import x.dating.lib.rxbus.event.NetworkChangeEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;

/**
 * 主页: a content frame whose fragments are shown by route name, and the bottom TabMenuLayout.
 */
@XLyt(lyt = "atty_main", hasToolBar = false)
public class MainActivity extends XActivity implements OnTabItemClickListener {

    @XView
    protected TabMenuLayout mTabMenuLayout;

    /**
     * Tab to open first. -1 means nothing chose one yet, so getExtraData applies the resource
     * default.
     */
    protected int currentMenuItem = -1;

    /**
     * Route name of the fragment now shown in flContentFrame. It is hidden when the next one is
     * shown.
     */
    protected String currentPageStr = "";

    @Override
    protected void getExtraData() {
        Intent intent = getIntent();
        if (null != intent) {
            // Without this extra the value stays -1, so the resource default applies further down
            // unless a message-type push chooses a tab.
            currentMenuItem = intent.getIntExtra("extra_target_menu_item", -1);
            //推送相关
            Bundle bundle = intent.getBundleExtra("push_notice_bundle_extra");
            if (null != bundle) {
                // A bundle with no type counts as a message notice. Visit, match and like types
                // start another activity and leave the chosen tab as it was; any other type
                // changes nothing.
                switch (bundle.getInt("type", XFCMConst.NOTICE_TYPE_MESSAGE_YOU)) {
                    case XFCMConst.NOTICE_TYPE_MESSAGE_YOU:
                    case XFCMConst.TYPE_SYSTEM_NOTICE_MSG:
                        // 会话
                        currentMenuItem = 3;
                        break;
                    case XFCMConst.NOTICE_TYPE_VISIT_YOU:
                        openVisitors();
                        break;
                    case XFCMConst.NOTICE_TYPE_MATCHED:
                        openLikes(false);
                        break;
                    case XFCMConst.NOTICE_TYPE_MATCH_LIKE:
                        openLikes(true);
                        break;
                }
            }
        }
        // Also reached when there is no intent at all, so a tab is always set before initUI uses
        // it.
        if (-1 == currentMenuItem) {
            currentMenuItem = XVUtils.getInteger(R.integer.app_default_menu_item);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mTabMenuLayout.setListener(this);
        // Fires onTabItemClick for the first tab.
        mTabMenuLayout.initItems(currentMenuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so the badges catch up with visits, likes and
        // messages that arrived while the screen was away.
        httpGetNotice();
        httpGetUnreadMsg();
    }

    protected void openVisitors() {
        RouteX.getInstance().make(mContext).build("VisitorsActivity").navigation();
    }

    /**
     * @param isOpenVIP true opens the Likes me tab (4), false the Matches tab (0)
     */
    protected void openLikes(boolean isOpenVIP) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_target_tab", isOpenVIP ? 4 : 0);
        RouteX.getInstance().make(mContext).build("LikesActivity").with(bundle).navigation();
    }

    /**
     * item切换. Items 2 me, 3 messages and 5 moments; other ids show nothing.
     *
     * @param itemId menuItem
     */
    @Override
    public void onTabItemClick(int itemId) {
        String page;
        if (itemId == 2) {
            page = "MeFragment";
        } else if (itemId == 3) {
            page = "ConversionFragment";
        } else if (itemId == 5) {
            page = "MomentsFragment";
        } else {
            // Unknown ids return before any transaction, so currentPageStr still names the visible
            // fragment.
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The previous route name is passed alongside the new one so that the old page can be
        // hidden in the same transaction.
        RouteX.getInstance().make(fragmentManager).build(page, currentPageStr).
                navigation(R.id.flContentFrame, ft, true);
        // Set only after navigation, so the next switch hides this page. Clicking the same tab
        // again passes the same name twice.
        currentPageStr = page;
    }

    private void httpGetNotice() {
        XClient.getNotice().enqueue(new XCallBack<GetNoticeRes>() {
            @Override
            public void onSuccess(Call<GetNoticeRes> call, GetNoticeRes res) {
                // A null response or body leaves the me badge at its last value.
                if (res != null && res.getRes() != null) {
                    onNoticeGot(res.getRes());
                }
            }
        });
    }

    private void httpGetUnreadMsg() {
        XClient.getUnreadMsg().enqueue(new XCallBack<GetUnreadMsgRes>() {
            @Override
            public void onSuccess(Call<GetUnreadMsgRes> call, GetUnreadMsgRes res) {
                // The count is not written to the tab layout here. It goes out as a
                // MsgUpdateEvent, and onMsgUpdateEvent turns it into the messages badge.
                XEventBus.getInstance().post(new MsgUpdateEvent(res.getRes()));
            }
        });
    }

    /**
     * Both the notice request and NoticeUpdateEvent arrive here, so either source sets the me
     * badge the same way.
     */
    protected void onNoticeGot(NoticeBean noticeBean) {
        // The me tab counts new visitors and new likes, e.g. 2 visitors + 3 likes show 5.
        mTabMenuLayout.showMeRed(noticeBean.getNewVisitors() + noticeBean.getNewLikes());
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onTabSwitch(TabSwitchEvent event) {
        // Negative tab numbers are ignored.
        if (event != null && event.tab > -1) {
            mTabMenuLayout.performItemClick(event.tab);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // Back online: reconnect the message server. connectServer does nothing when connected.
        if (event != null && event.isConnected) {
            // The manager is looked up by route name. When nothing is registered under that name,
            // the lookup yields null and no reconnect happens.
            IMessageManager manager = (IMessageManager) RouteM.get("MessageManagerImp");
            if (manager != null) {
                manager.connectServer();
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onNoticeUpdateEvent(NoticeUpdateEvent noticeUpdateEvent) {
        if (noticeUpdateEvent != null && noticeUpdateEvent.getNoticeBean() != null) {
            onNoticeGot(noticeUpdateEvent.getNoticeBean());
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onMsgUpdateEvent(MsgUpdateEvent msgUpdateEvent) {
        if (msgUpdateEvent != null) {
            // Only this count is shown; the me badge comes from onNoticeGot.
            mTabMenuLayout.showMessageRed(msgUpdateEvent.unreadCnt);
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }
}
