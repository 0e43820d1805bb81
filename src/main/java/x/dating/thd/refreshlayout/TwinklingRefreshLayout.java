package x.dating.thd.refreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh and load-more container around one content view (usually a list).
 * Pulling the content down at its top shows the header view; released past the header height it
 * refreshes. Pulling it up at its end shows the bottom view; released past the bottom height it
 * loads more. The content stays moved aside until finishRefreshing() / finishLoadmore().
 */
public class TwinklingRefreshLayout extends FrameLayout {

    private IHeaderView mHeaderView;
    private IBottomView mBottomView;
    private RefreshListenerAdapter mListener;

    private FrameLayout mHeadLayout;
    private FrameLayout mBottomLayout;
    private View mChildView;

    private int mHeadHeight;
    private int mBottomHeight;
    private int mTouchSlop;

    private boolean enableLoadmore = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;

    private float mTouchY;
    // 1 while pulling down, -1 while pulling up, 0 otherwise
    private int mPullDir;
    private float mOffset;
    private ValueAnimator mAnimator;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = (int) (60 * density);
        mBottomHeight = (int) (50 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mHeadLayout = new FrameLayout(context);
        addView(mHeadLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeadHeight, Gravity.TOP));
        mBottomLayout = new FrameLayout(context);
        addView(mBottomLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomHeight, Gravity.BOTTOM));
        setOffset(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeadLayout && child != mBottomLayout) {
                mChildView = child;
                break;
            }
        }
        setOffset(mOffset);
    }

    public void setHeaderView(IHeaderView headerView) {
        mHeaderView = headerView;
        mHeadLayout.removeAllViews();
        if (headerView != null) {
            mHeadLayout.addView(headerView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setBottomView(IBottomView bottomView) {
        mBottomView = bottomView;
        mBottomLayout.removeAllViews();
        if (bottomView != null) {
            mBottomLayout.addView(bottomView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /**
     * Shows the header as refreshing and calls onRefresh, as a full pull would.
     */
    public void startRefresh() {
        if (isRefreshing) {
            return;
        }
        doRefresh();
    }

    public void finishRefreshing() {
        isRefreshing = false;
        if (mHeaderView != null) {
            mHeaderView.reset();
        }
        if (mOffset > 0) {
            animateOffset(0);
        }
    }

    public void finishLoadmore() {
        isLoadingMore = false;
        if (mBottomView != null) {
            mBottomView.reset();
        }
        if (mOffset < 0) {
            animateOffset(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mPullDir = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - mTouchY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (startPull(dy)) {
                    // The content follows the finger at half speed, up to twice the header or
                    // bottom height.
                    if (mPullDir > 0) {
                        setOffset(Math.min(Math.max(dy / 2, 0), mHeadHeight * 2));
                        if (mHeaderView != null) {
                            mHeaderView.onPullingDown(mOffset / mHeadHeight);
                        }
                    } else {
                        setOffset(Math.max(Math.min(dy / 2, 0), -mBottomHeight * 2));
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullDir > 0 && mOffset >= mHeadHeight) {
                    doRefresh();
                } else if (mPullDir < 0 && -mOffset >= mBottomHeight) {
                    doLoadMore();
                } else if (mPullDir != 0) {
                    if (mHeaderView != null) {
                        mHeaderView.reset();
                    }
                    animateOffset(0);
                }
                mPullDir = 0;
                break;
        }
        return true;
    }

    /**
     * Decides, once the finger moved past the touch slop, whether this is a pull of the layout:
     * down while the content is at its top, or up while it is at its end and load-more is on.
     */
    private boolean startPull(float dy) {
        if (mPullDir == 0 && !isRefreshing && !isLoadingMore && mChildView != null) {
            if (dy > mTouchSlop && !canScroll(mChildView, -1)) {
                mPullDir = 1;
            } else if (dy < -mTouchSlop && enableLoadmore && !canScroll(mChildView, 1)) {
                mPullDir = -1;
            }
        }
        return mPullDir != 0;
    }

    /**
     * The content may wrap its list in other layouts, so visible descendants are asked too.
     */
    private boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void doRefresh() {
        isRefreshing = true;
        animateOffset(mHeadHeight);
        if (mHeaderView != null) {
            mHeaderView.startAnim();
        }
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void doLoadMore() {
        isLoadingMore = true;
        animateOffset(-mBottomHeight);
        if (mBottomView != null) {
            mBottomView.startAnim();
        }
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    private void animateOffset(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /**
     * Moves the content by offset (down when positive) and slides the header or bottom view in
     * behind it.
     */
    private void setOffset(float offset) {
        mOffset = offset;
        if (mChildView != null) {
            mChildView.setTranslationY(offset);
        }
        mHeadLayout.setTranslationY(offset - mHeadHeight);
        mBottomLayout.setTranslationY(offset + mBottomHeight);
    }
}
