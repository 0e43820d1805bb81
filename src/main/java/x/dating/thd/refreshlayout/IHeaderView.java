package x.dating.thd.refreshlayout;

import android.view.View;

/**
 * The view shown above the content while it is pulled down and while it refreshes.
 */
public interface IHeaderView {
    View getView();

    /**
     * @param fraction pulled distance over the header height; 1 or more means releasing refreshes
     */
    void onPullingDown(float fraction);

    /**
     * The refresh has started.
     */
    void startAnim();

    /**
     * The refresh has finished or the pull was given up.
     */
    void reset();
}
