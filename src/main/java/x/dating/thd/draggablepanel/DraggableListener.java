package x.dating.thd.draggablepanel;

/**
 * Callback for observing {@link DraggablePanel} state
 */
public interface DraggableListener {

    /**
     * Called when layout maximized
     */
    void onMaximized();

    /**
     * Called when layout minimized
     */
    void onMinimized();

    /**
     * Called when layout closed to right
     */
    void onClosedToRight();

    /**
     * Called when layout closed to left
     */
    void onClosedToLeft();
}
