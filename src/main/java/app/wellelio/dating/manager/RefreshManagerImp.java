/*
 * Supplies the pull-to-refresh views: each call creates a fresh XRefreshView as the header and a
 * fresh LoadingView as the footer for the given context.
 */
package app.wellelio.dating.manager;

import android.content.Context;

import app.wellelio.dating.view.XRefreshView;

import x.dating.lib.manager.RefreshManager;
import x.dating.thd.refreshlayout.Footer.LoadingView;
import x.dating.thd.refreshlayout.IBottomView;
import x.dating.thd.refreshlayout.IHeaderView;

public class RefreshManagerImp implements RefreshManager {
    @Override
    public IHeaderView getHeaderView(Context context) {
        // A new instance is made per call, so lists never share header views.
        XRefreshView headerView = new XRefreshView(context);
        return headerView;
    }

    @Override
    public IBottomView getBottomView(Context context) {
        LoadingView bottomView = new LoadingView(context);
        return bottomView;
    }
}
