/*
 * Vertical NestedScrollView that forwards every scroll change to an optional listener. It declines
 * to take over a gesture whose sideways movement from the touch-down point exceeds its vertical
 * movement, leaving that gesture to horizontally scrolling children.
 */
package x.dating.basic.profiles.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * 横向滑动时不拦截触摸事件的 NestedScrollView
 */
public class ProfilesScrollView extends NestedScrollView {

    /**
     * Optional; onScrollChanged skips the callback while it is null.
     */
    private OnTransparentListener mListener;
    /**
     * Touch-down position in this view's coordinates; each MOVE is measured against it, not
     * against the previous event.
     */
    private float mDownPosX = 0;
    private float mDownPosY = 0;

    public interface OnTransparentListener {
        void onScrollChanged(NestedScrollView view, int l, int t, int oldl, int oldt);
    }

    public ProfilesScrollView(Context context) {
        super(context);
    }

    public ProfilesScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilesScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(OnTransparentListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mDownPosX = x;
                mDownPosY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float absDeltaX = Math.abs(x - mDownPosX);
                final float absDeltaY = Math.abs(y - mDownPosY);
                // Example: down at (50,50) and a move to (80,60) gives 30 > 10, so the child keeps
                // the gesture. A tie or a larger vertical distance falls through to the normal
                // NestedScrollView decision.
                if (absDeltaX > absDeltaY) {
                    return false;
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(event);
    }
}
