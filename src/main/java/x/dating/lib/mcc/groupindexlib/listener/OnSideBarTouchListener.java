package x.dating.lib.mcc.groupindexlib.listener;

/**
 * Touches on a SideBar.
 */
public interface OnSideBarTouchListener {
    /**
     * The finger is on the entry text; position is the first list position with that tag, or -1
     * when no item has it.
     */
    void onTouch(String text, int position);

    /**
     * The finger left the bar.
     */
    void onTouchEnd();
}
