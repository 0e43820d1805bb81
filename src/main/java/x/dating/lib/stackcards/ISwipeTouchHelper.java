package x.dating.lib.stackcards;

import android.view.MotionEvent;

public interface ISwipeTouchHelper {

    /**
     * 获取底层View发生变化的回调
     */
    void onChildChanged();

    /**
     * 获取底层View发生追加的回调
     */
    void onChildAppend();

    /**
     * 获取顶部卡片是否处于空闲状态
     */
    boolean isCoverIdle();

    /**
     * Removes the top card; how velocityThreshold is applied is left to each implementation.
     */
    void removeCover(int velocityThreshold);
    /**
     * 在TouchEvent前调用
     *
     * @param ev 原始TouchEvent
     * @return 是否拦截事件
     */
    boolean onInterceptTouchEvent(MotionEvent ev);
    /**
     * 在onInterceptTouchEvent 判定为需要继续处理时调用
     *
     * @param event 传进来的TouchEvent
     * @return 代表是否已处理
     */
    boolean onTouchEvent(MotionEvent event);
}
