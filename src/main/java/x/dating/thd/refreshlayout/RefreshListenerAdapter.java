package x.dating.thd.refreshlayout;

/**
 * Callbacks of TwinklingRefreshLayout; override the ones needed.
 */
public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
