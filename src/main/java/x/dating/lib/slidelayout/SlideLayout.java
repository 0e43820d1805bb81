package x.dating.lib.slidelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * List item that slides left to reveal a menu (delete, unmatch...).
 * The first child is the content and fills the width; the second child is the menu, laid out to
 * the right of the content and as high as it.
 */
public class SlideLayout extends ViewGroup {

    public interface OnStateChangeListener {
        /**
         * The user opened or closed this layout, or close() closed it.
         */
        void onChange(SlideLayout slideLayout, boolean open);

        /**
         * Called when a touch on this layout starts: closes the other open layouts.
         *
         * @return true if one was closed; that touch then does nothing else
         */
        boolean closeAll(SlideLayout slideLayout);
    }

    private OnStateChangeListener mListener;
    private boolean mEnable = true;
    private boolean mOpen;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mDownScrollX;
    private boolean isSliding;
    private boolean isSwallowing;
    private ValueAnimator mAnimator;

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    /**
     * Shows the layout open or closed without telling the listener (used to restore a recycled
     * row's state).
     */
    public void setOpen(boolean open, boolean anim) {
        changeState(open, anim, false);
    }

    public void close() {
        changeState(false, true, true);
    }

    private void changeState(boolean open, boolean anim, boolean notify) {
        boolean changed = mOpen != open;
        mOpen = open;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        int target = open ? getMenuWidth() : 0;
        if (anim) {
            mAnimator = ValueAnimator.ofInt(getScrollX(), target);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((int) animation.getAnimatedValue(), 0);
                }
            });
            mAnimator.start();
        } else {
            scrollTo(target, 0);
        }
        if (notify && changed && mListener != null) {
            mListener.onChange(this, open);
        }
    }

    private int getMenuWidth() {
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, menu.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        getChildAt(0).layout(0, 0, width, height);
        if (getChildCount() > 1) {
            getChildAt(1).layout(width, 0, width + getMenuWidth(), height);
        }
        // The menu width is known only now, so the open state is applied again.
        if (!isSliding && (mAnimator == null || !mAnimator.isRunning())) {
            scrollTo(mOpen ? getMenuWidth() : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScrollX = getScrollX();
                isSliding = false;
                isSwallowing = mListener != null && mListener.closeAll(this);
                return isSwallowing;
            case MotionEvent.ACTION_MOVE:
                return isSwallowing || startSlide(ev);
        }
        return isSwallowing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable) {
            return super.onTouchEvent(ev);
        }
        if (isSwallowing) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startSlide(ev)) {
                    int x = (int) (mDownScrollX - (ev.getX() - mDownX));
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isSliding) {
                    isSliding = false;
                    // Released past half the menu it opens, otherwise it closes.
                    changeState(getScrollX() > getMenuWidth() / 2, true, true);
                }
                break;
        }
        return true;
    }

    /**
     * A move farther sideways than up or down, past the touch slop, starts sliding; the list
     * around stops taking the touch for scrolling.
     */
    private boolean startSlide(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!isSliding && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            isSliding = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return isSliding;
    }
}
