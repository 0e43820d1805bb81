/*
 * Base fragment that inflates the layout chosen through setContentLayout, runs the RInject and
 * XInject injectors, and binds views to the inflated layout. It keeps an isVisible flag in step
 * with the lifecycle, pager visibility hints and show or hide transactions. Each hint or hidden
 * change ends in the no-argument onHiddenChanged hook for subclasses.
 */
package x.dating.lib.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XInject;
import x.dating.lib.listener.OnBackPressedListener;
import x.dating.lib.utils.BackPressedUtil;

public abstract class XFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {
    protected View contentView;
    public Activity mActivity;
    protected Context mContext;
    protected boolean isVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mActivity = getActivity();
    }

    protected boolean hasToolBar = true;

    public void setHasToolBar(boolean hasToolBar) {
        this.hasToolBar = hasToolBar;
    }

    /**
     * -1 means no layout was chosen; setContentLayout must be called before onCreateView for its
     * layout to be used.
     */
    private int layoutId = -1;

    public void setContentLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RInject.getInstance().inject(this);
        XInject.getInstance().inject(this);

        if (-1 != layoutId) {
            contentView = inflater.inflate(layoutId, container, false);
        } else {
            // Without a layout id, the base Fragment implementation decides the view.
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        // bind view
        XInject.getInstance().inject(this, contentView);
        return contentView;
    }

    public void invalidate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super stores it, so isVisible matches isVisibleToUser.
        isVisible = getUserVisibleHint();
        onHiddenChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        isVisible = !hidden;
        onHiddenChanged();
    }

    protected void onHiddenChanged() {

    }

    /**
     * Returns BackPressedUtil's answer: true consumes the press, and false lets the activity
     * handle it.
     */
    public boolean onBackPressed() {
        if (!BackPressedUtil.handleBackPress(this)) {
            // return false to allow Activity's call
            return false;
        } else {
            // return true to disallow Activity's call
            return true;
        }
    }

    @Override
    public void onClick(View view) {

    }
}
