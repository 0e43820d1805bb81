/*
 * Main screen activity that changes how its parent handles tabs. It picks the starting tab from a
 * push-notice intent, sends tabs 1, 4 and 8 to its own fragments, and forwards bus events on the
 * main thread. getExtraData reads the push bundle first, which sets currentMenuItem and may open a
 * chat. onTabItemClick later reads the same intent extra to choose the contacts sub-tab and then
 * removes it. currentPageStr holds the name of the fragment on screen and is passed to each route
 * build as the page being left.
 */
package app.wellelio.dating.basic.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.wellelio.dating.R;
import app.wellelio.dating.cache.AppTabCache;

import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.thread.EventThread;

import x.dating.api.model.NoticeBean;
import x.dating.api.model.ProfileBean;
import x.dating.basic.main.MainActivity;
import x.dating.lib.constant.XFCMConst;
import x.dating.lib.inject.XLyt;
import x.dating.lib.manager.IMessageManager;
import x.dating.lib.model.TabCacheBean;
import x.dating.lib.route.RouteM;
import x.dating.lib.route.RouteX;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.rxbus.event.MsgUpdateEvent;
import x.dating.lib.rxbus.event.NetworkChangeEvent;
import x.dating.lib.rxbus.event.NoticeUpdateEvent;
import x.dating.lib.rxbus.event.TabSwitchEvent;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.XVUtils;
import x.dating.thd.statusbar.StatusBarCompat;

/**
 * 主页
 */
@XLyt(lyt = "atty_main", hasToolBar = false)
public class MainActivityApp extends MainActivity {

    @Override
    protected void setStatusBarColor() {
        // On API 23 and up the toolbar theme color is used, and below that black.
        StatusBarCompat.setStatusBarColor(this, XVUtils.getColor(android.os.Build.VERSION.SDK_INT >= 23 ? R.color.theme_tool_bar_bg : R.color.color_black), true);
    }

    @Override
    protected void getExtraData() {
        Intent intentBundle = getIntent();
        //推送相关
        if (null != intentBundle && null != intentBundle.getBundleExtra("push_notice_bundle_extra")) {
            // The menu item defaults to -1 when absent; a matching push type below overwrites it,
            // and a value still at -1 falls back to the app default.
            currentMenuItem = intentBundle.getIntExtra("extra_target_menu_item", -1);

            Bundle bundle = intentBundle.getBundleExtra("push_notice_bundle_extra");
            if (null != bundle) {
                // A bundle without a type is treated as a message notice, so the chat path runs.
                int pushType = bundle.getInt("type", XFCMConst.NOTICE_TYPE_MESSAGE_YOU);
                switch (pushType) {
                    case XFCMConst.NOTICE_TYPE_MESSAGE_YOU:
                    case XFCMConst.TYPE_SYSTEM_NOTICE_MSG:
                        // 会话
                        IMessageManager optManager = (IMessageManager) RouteM.get("MessageManagerImp");
                        if (optManager != null) {
                            optManager.connectServer();
                        }
                        // Chat and system-message pushes select menu item 3 and also open the
                        // sender's chat on top of this screen.
                        currentMenuItem = 3;
                        //跳转至对话页面
                        if (!isFinished()) {
                            ProfileBean profileBean = new ProfileBean();
                            // Bundle.getInt returns 0 when senderID is missing, so the chat is
                            // opened for id 0.
                            profileBean.setId(bundle.getInt("senderID"));
                            AppUtils.toChat(mContext, profileBean);
                        }
                        break;
                    case XFCMConst.NOTICE_TYPE_MATCH_LIKE:
                    case XFCMConst.NOTICE_TYPE_MATCHED:
                    case XFCMConst.NOTICE_TYPE_VISIT_YOU:
                        // Like, match and visit pushes select item 8, the tab that routes to
                        // ContactsFragment.
                        currentMenuItem = 8;
                        break;
                }

            }
        }

        // Still -1 when there was no push bundle, or when the extra was missing and the push type
        // matched no case.
        if (-1 == currentMenuItem) {
            currentMenuItem = XVUtils.getInteger(R.integer.app_default_menu_item);
        }
    }

    @Override
    protected void openVisitors() {
        // Visitors and likes both land on item 8; the isOpenVIP flag does not change the target.
        currentMenuItem = 8;
    }

    @Override
    protected void openLikes(boolean isOpenVIP) {
        currentMenuItem = 8;
    }

    /**
     * item切换
     *
     * @param itemId    menuItem
     */
    @Override
    public void onTabItemClick(int itemId) {
        // Only items 1, 4 and 8 are routed here; every other item goes to the parent.
        if (itemId == 4 || itemId == 1 || itemId == 8) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (itemId == 1) {
                TabCacheBean tabCache = TabCacheBean.getInstance();
                // Item 1 reopens whichever of search or swipe the tab cache holds; for other
                // cached values no route is built.
                if (tabCache.getCurrentTab() == 1) {
                    RouteX.getInstance().make(fragmentManager).build("SearchFragment", currentPageStr).
                            navigation(R.id.flContentFrame, ft, true);
                    // Updated after navigation so the next build receives this fragment as the one
                    // being replaced.
                    currentPageStr = "SearchFragment";
                } else if (tabCache.getCurrentTab() == 4) {
                    RouteX.getInstance().make(fragmentManager).build("SwipeFragment", currentPageStr).
                            navigation(R.id.flContentFrame, ft, true);
                    currentPageStr = "SwipeFragment";
                }
            } else if (itemId == 4) {
                RouteX.getInstance().make(fragmentManager).build("SwipeFragment", currentPageStr).
                        navigation(R.id.flContentFrame, ft, true);
                currentPageStr = "SwipeFragment";
            } else if (itemId == 8) {
                Bundle bundle = new Bundle();
                Intent intent = getIntent();
                if (null != intent && null != intent.getBundleExtra("push_notice_bundle_extra")) {
                    Bundle pushNoticeBundle = intent.getBundleExtra("push_notice_bundle_extra");
                    int pushType = pushNoticeBundle.getInt("type", XFCMConst.NOTICE_TYPE_MESSAGE_YOU);

                    // 根据推送类型选择联系人页的标签
                    int tabPos = 0;
                    // Example: a visit push gives sub-tab 2 and a like push sub-tab 4, while
                    // matched or message pushes keep 0.
                    switch (pushType) {
                        case XFCMConst.NOTICE_TYPE_MATCH_LIKE:
                            tabPos = 4;
                            break;
                        case XFCMConst.NOTICE_TYPE_VISIT_YOU:
                            tabPos = 2;
                            break;
                    }
                    // Stored in the cache so later visits without a push reopen the same sub-tab.
                    AppTabCache.getInstance().setContactsTab(tabPos);
                    bundle.putInt("extra_target_tab", AppTabCache.getInstance().getContactsTab());
                    bundle.putBoolean("extra_is_refresh", true);
                    // Removing the extra makes the push-chosen tab and the refresh flag apply
                    // once; later clicks take the else branch with refresh false.
                    intent.removeExtra("push_notice_bundle_extra");
                } else {
                    bundle.putInt("extra_target_tab", AppTabCache.getInstance().getContactsTab());
                    bundle.putBoolean("extra_is_refresh", false);
                }
                RouteX.getInstance().make(fragmentManager).build("ContactsFragment", currentPageStr).with(bundle).
                        navigation(R.id.flContentFrame, ft, true);
                currentPageStr = "ContactsFragment";
            }
        } else {
            super.onTabItemClick(itemId);
        }
    }


    @Override
    protected void onNoticeGot(NoticeBean noticeBean) {
        // The badge shows the sum of new visitors, likes and matches, for example 2 + 1 + 0 = 3.
        int allNoticeCount = noticeBean.getNewVisitors() + noticeBean.getNewLikes() + noticeBean.getNewMatches();
        mTabMenuLayout.showConnectionRed(allNoticeCount);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onTabSwitch(TabSwitchEvent event) {
        if (event != null && event.tab > -1) {
            // Tabs 1 and 4 share menu item 1, so focus moves to item 1 and routing is called
            // directly with 1 or 4 to pick search or swipe.
            if (event.tab == 1 || event.tab == 4) {

                mTabMenuLayout.setItemFocus(1);
                // 需要手动调用
                onTabItemClick(event.tab);
            } else {
                mTabMenuLayout.performItemClick(event.tab);
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onNetworkChangeEvent(NetworkChangeEvent event) {
        // These overrides only call super; they are annotated here so RxBus delivers the events to
        // this class on the main thread.
        super.onNetworkChangeEvent(event);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onNoticeUpdateEvent(NoticeUpdateEvent noticeUpdateEvent) {
        super.onNoticeUpdateEvent(noticeUpdateEvent);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onMsgUpdateEvent(MsgUpdateEvent msgUpdateEvent) {
        super.onMsgUpdateEvent(msgUpdateEvent);
    }

    @Subscribe(thread = EventThread.MAIN_THREAD)
    @Override
    public void onInnerNoticeEvent(InnerNoticeEvent event) {
        // The in-app notice is shown with the result of shownInnerAppNotice for the same event.
        AppUtils.showInnerNotice(event, mActivity, shownInnerAppNotice(event));
    }


}
