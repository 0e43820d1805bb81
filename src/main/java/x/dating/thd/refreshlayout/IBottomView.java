package x.dating.thd.refreshlayout;

import android.view.View;

/**
 * The view shown below the content while it is pulled up and while more is loading.
 */
public interface IBottomView {
    View getView();

    /**
     * Loading more has started.
     */
    void startAnim();

    /**
     * Loading more has finished or the pull was given up.
     */
    void reset();
}
