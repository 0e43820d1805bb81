/*
 * Bottom tab bar that inflates its own layout, keeps the current tab as an integer code and marks
 * that tab's container view as selected. Taps on any tab container or icon go to onItemClick,
 * which maps the view to a code (1 search, 2 me, 3 IM, 4 swipe, 5 moments, 8 connection). That
 * path, like initItems and performItemClick(int), ends in the private performItemClick, which
 * updates the selection first and then notifies the listener. currentItem and lastFocusItem are
 * the state these paths share. The badge methods attach count badges to single tab containers.
 */
package x.dating.basic.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import x.dating.basic.R;
import x.dating.lib.inject.RInject;
import x.dating.lib.inject.XClick;
import x.dating.lib.inject.XInject;
import x.dating.lib.inject.XResource;
import x.dating.lib.inject.XView;
import x.dating.lib.utils.XVUtils;

public class TabMenuLayout extends FrameLayout {


    /**
     * Gets the tab code after each selection; while it is null the highlight still moves but
     * nobody is told.
     */
    private OnTabItemClickListener mListener;
    private Context mContext;

    @XView
    private View vSearchIcon;
    @XView
    private View vSearchCon;

    @XView
    private View vConnectionIcon;
    @XView
    private View vConnectionCon;

    @XView
    private View vIMIcon;
    @XView
    private View vIMCon;

    @XView
    private View vMomentsIcon;
    @XView
    private View vMomentsCon;

    @XView
    private View vSwipeIcon;
    @XView
    private View vSwipeCon;

    @XView
    private View vMeIcon;
    @XView
    private View vMeCon;

    /**
     * Layout resource id filled by resource injection; it must be set before the constructor
     * inflates it.
     */
    @XResource
    private int lytTabMenu;

    /**
     * Starts at 0, which matches no tab, so the first initItems call with a real code always goes
     * through.
     */
    private int currentItem;

    /**
     * Container selected most recently; while it is null, setItemFocus skips its clearing pass,
     * and unknown codes fall back to it.
     */
    private View lastFocusItem;

    public TabMenuLayout(Context context) {
        this(context, null);
    }

    public TabMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TabMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // Resource injection must come first because inflate on the next lines reads lytTabMenu.
        RInject.getInstance().inject(this);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(mContext).inflate(lytTabMenu, this);
        // View and click injection run after inflation, since the annotated views belong to the
        // layout just inflated.
        XInject.getInstance().inject(this, this);
    }

    public void setListener(OnTabItemClickListener l) {
        this.mListener = l;
    }

    /**
     * Skips the work when the code is already current, so calling initItems(3) twice notifies the
     * listener once, and initItems(0) before any selection does nothing.
     */
    public void initItems(int item) {
        if (currentItem == item) {
            return;
        }
        currentItem = item;
        performItemClick();

    }

    public void setItemFocus(int id) {
        // Containers and icons are both cleared here, but the switch below only ever selects a
        // container.
        if (lastFocusItem != null) {
            lastFocusItem.setSelected(false);
            if (vSearchCon != null)
                vSearchCon.setSelected(false);
            if (vSearchIcon != null)
                vSearchIcon.setSelected(false);
            if (vConnectionCon != null)
                vConnectionCon.setSelected(false);
            if (vConnectionIcon != null)
                vConnectionIcon.setSelected(false);
            if (vIMCon != null)
                vIMCon.setSelected(false);
            if (vIMIcon != null)
                vIMIcon.setSelected(false);
            if (vMomentsCon != null)
                vMomentsCon.setSelected(false);
            if (vMomentsIcon != null)
                vMomentsIcon.setSelected(false);
            if (vSwipeCon != null)
                vSwipeCon.setSelected(false);
            if (vSwipeIcon != null)
                vSwipeIcon.setSelected(false);
            if (vMeCon != null)
                vMeCon.setSelected(false);
            if (vMeIcon != null)
                vMeIcon.setSelected(false);

        }

        // A known code selects its container and records it; if that container is absent from the
        // layout, nothing is selected and lastFocusItem keeps its old view.
        switch (id) {
            case 4:  //swipe
                if (vSwipeCon != null) {
                    vSwipeCon.setSelected(true);
                    lastFocusItem = vSwipeCon;
                }
                break;
            case 5:  //moments
                if (vMomentsCon != null) {
                    vMomentsCon.setSelected(true);
                    lastFocusItem = vMomentsCon;
                }
                break;
            case 3:  //消息
                if (vIMCon != null) {
                    vIMCon.setSelected(true);
                    lastFocusItem = vIMCon;
                }
                break;
            case 8:  //connection
                if (vConnectionCon != null) {
                    vConnectionCon.setSelected(true);
                    lastFocusItem = vConnectionCon;
                }
                break;
            case 1:  //search
                if (vSearchCon != null) {
                    vSearchCon.setSelected(true);
                    lastFocusItem = vSearchCon;
                }
                break;
            case 2:  //me
                if (vMeCon != null) {
                    vMeCon.setSelected(true);
                    lastFocusItem = vMeCon;
                }
                break;
            // Unknown codes such as 0 or 7 reselect the container that was just cleared, so the
            // visible selection stays as it was.
            default:
                if (lastFocusItem != null) {
                    lastFocusItem.setSelected(true);
                }
                break;
        }

    }


    @XClick(ids = {"vSearchCon", "vSearchIcon", "vConnectionCon",
            "vConnectionIcon", "vIMCon", "vIMIcon", "vMomentsCon",
            "vMomentsIcon", "vSwipeCon", "vSwipeIcon", "vMeCon", "vMeIcon"})
    public void onItemClick(View v) {
        // Taps that come too soon after the previous one are dropped before any state changes.
        if (XVUtils.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.vSearchCon || id == R.id.vSearchIcon) {
            currentItem = 1;
        } else if (id == R.id.vConnectionCon || id == R.id.vConnectionIcon) {
            currentItem = 8;
        } else if (id == R.id.vIMCon || id == R.id.vIMIcon) {
            currentItem = 3;
        } else if (id == R.id.vMomentsCon || id == R.id.vMomentsIcon) {
            currentItem = 5;
        } else if (id == R.id.vSwipeCon || id == R.id.vSwipeIcon) {
            currentItem = 4;
        } else if (id == R.id.vMeCon || id == R.id.vMeIcon) {
            currentItem = 2;
        }
        // A view id that matches no branch leaves currentItem as it was, so the listener is sent
        // the current code again.
        performItemClick();
    }

    /**
     * The selection is updated before the listener runs, so the listener sees the new tab already
     * highlighted. Unlike initItems, this path notifies even when the code has not changed.
     */
    private void performItemClick() {
        setItemFocus(currentItem);
        if (mListener != null) {
            mListener.onTabItemClick(currentItem);
        }
    }

    /**
     * Sets the code and notifies without the equality check that initItems makes.
     */
    public void performItemClick(int item){
        this.currentItem = item;
        performItemClick();
    }

    //红点

    /**
     * 显示消息红点
     */
    public void showMessageRed(long size) {
        // The long count is cast to int, so values beyond int range wrap; every badge method
        // anchors to a tab container at its top centre.
        XVUtils.makeBadgeView(mContext, vIMCon, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12f, (int) size);
    }

    /**
     * 显示个人红点
     */
    public void showMeRed(long size) {
        XVUtils.makeBadgeView(mContext, vMeCon, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12f, (int) size);
    }

    /**
     * 显示探索红点
     */
    public void showSwipeRed(long size) {
        XVUtils.makeBadgeView(mContext, vSwipeCon, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12f, (int) size);
    }

    /**
     * 显示浏览红点
     */
    public void showBrowseRed(long size) {
        XVUtils.makeBadgeView(mContext, vSearchCon, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12f, (int) size);
    }

    /**
     * 显示连接红点
     */
    public void showConnectionRed(long size) {
        XVUtils.makeBadgeView(mContext, vConnectionCon, Gravity.CENTER_HORIZONTAL | Gravity.TOP, -12f, (int) size);
    }
}
