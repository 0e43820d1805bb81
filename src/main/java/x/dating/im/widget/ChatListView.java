/*
 * Detects quick taps on a chat list. dispatchTouchEvent records the time of each ACTION_DOWN. On
 * ACTION_UP it calls the registered onCustomClickListener if the press lasted no longer than the
 * platform pressed-state duration. Every event still goes on to ListView, so scrolling and item
 * clicks keep working.
 */
package x.dating.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class ChatListView extends ListView {

    /**
     * Time of the latest ACTION_DOWN in milliseconds; the next ACTION_UP measures from it.
     */
    long downTime = 0l;
    private onCustomClickListener onClickListener;

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                long duration = System.currentTimeMillis() - downTime;
                // Example: a down at 1000 and an up at 1040 give 40, which counts as a tap only if
                // getPressedStateDuration() is at least 40.
                if (duration <= ViewConfiguration.getPressedStateDuration()) {
                    if (onClickListener != null) {
                        onClickListener.onClick();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface onCustomClickListener {
        void onClick();
    }

    public void setOnCustomClickListener(onCustomClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
