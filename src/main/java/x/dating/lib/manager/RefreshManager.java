package x.dating.lib.manager;

import android.content.Context;

import x.dating.thd.refreshlayout.IBottomView;
import x.dating.thd.refreshlayout.IHeaderView;

/**
 * <p>
 * 刷新管理类
 * </p>
 */

public interface RefreshManager {
    /**
     * Alias string for this manager, in the same form as IInnerAppNoticeManager.C_PAGE_ALIAS.
     */
    String C_PAGE_ALIAS = "RefreshManager";

    /**
     * 顶部下拉刷新View
     *
     * @param context Context
     * @return IheaderView
     */
    IHeaderView getHeaderView(final Context context);

    /**
     * 底部自动加载更多View
     *
     * @param context Context
     * @return IBottomView
     */
    IBottomView getBottomView(final Context context);

}
