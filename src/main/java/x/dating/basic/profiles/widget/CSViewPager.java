/*
 * Keeps a ViewPager inside a vertically scrolling parent from losing horizontal swipes. On each
 * touch it tells the parent whether it may intercept, based on which way the finger moved since
 * the previous event, then lets ViewPager handle the event as usual.
 */
package x.dating.basic.profiles.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 解决ScrollView+ViewPager滑动冲突的问题
 */
public class CSViewPager extends ViewPager {

    /**
     * Raw screen coordinates of the previous event, used as the reference point for the next MOVE.
     */
    int lastX = -1;
    int lastY = -1;

    public CSViewPager(Context context) {
        super(context);
    }

    public CSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();

        // lastX and lastY are reset on DOWN, so the first MOVE compares against the touch-down point.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 按下的时候让父类不拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 比较水平滑动距离与竖直滑动距离：
                // 如果水平滑动距离不小于竖直滑动距离，则禁止父类拦截触摸事件；
                // 否则允许父类拦截触摸事件
                int deltaX = 0;
                int deltatY = 0;
                // Deltas are measured per event, not from touch-down. Moving from (100,200) to
                // (104,203) gives 4 ≥ 3, so the parent stays blocked. Equal movement, including
                // none, also counts as horizontal.
                deltaX += Math.abs(x - lastX);
                deltatY += Math.abs(y - lastY);
                if (deltaX >= deltatY) {// 水平滑动，不允许父类拦截
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {// 竖直滑动，允许父类拦截
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                lastX = x;
                lastY = y;
                break;
            }
        }
        // The event always reaches ViewPager; only the parent's permission to intercept changes.
        return super.dispatchTouchEvent(ev);
    }
}
