package x.dating.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for pages that take pinch gestures. ViewPager throws IllegalArgumentException
 * ("pointerIndex out of range") when a second finger comes and goes while it tracks the first;
 * such an event is dropped instead.
 */
public class MultipleTouchViewPager extends ViewPager {

    public MultipleTouchViewPager(Context context) {
        super(context);
    }

    public MultipleTouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
