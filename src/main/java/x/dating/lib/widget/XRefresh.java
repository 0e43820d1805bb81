/*
 * A pull-to-refresh layout that sets itself up once, in its constructor, in a fixed order. It runs
 * RInject on itself and then asks RouteM for a "RefreshManager" to supply the header and bottom
 * views. Refresh and load-more events from the base layout are passed on to whichever
 * OnRefreshListener was set last.
 */
package x.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import x.dating.lib.inject.RInject;
import x.dating.lib.manager.RefreshManager;
import x.dating.lib.route.RouteM;
import x.dating.thd.refreshlayout.RefreshListenerAdapter;
import x.dating.thd.refreshlayout.TwinklingRefreshLayout;

public class XRefresh extends TwinklingRefreshLayout {
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private OnRefreshListener mListener;

    public void setRefreshListener(OnRefreshListener listener) {
        this.mListener = listener;
    }

    public XRefresh(Context context) {
        this(context, null, -1);
    }

    public XRefresh(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public XRefresh(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RInject.getInstance().inject(this);

        // If RouteM returns null, the base layout keeps its own default header and bottom views.
        RefreshManager refreshManager = (RefreshManager) RouteM.get("RefreshManager");
        if (refreshManager != null) {
            setHeaderView(refreshManager.getHeaderView(context));
            setBottomView(refreshManager.getBottomView(context));
        }

        // The adapter reads mListener each time an event fires, so a listener set after
        // construction still receives events. Events that fire while no listener is set are
        // dropped.
        setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                if (mListener != null) {
                    mListener.onLoadMore();
                }
            }
        });
    }
}
