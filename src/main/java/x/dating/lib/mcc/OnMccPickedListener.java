package x.dating.lib.mcc;

/**
 * <p>
 * 国家码选择监听
 * </p>
 */

public interface OnMccPickedListener {
    /**
     * The picker calls this after dismissing itself, with the tapped entry.
     */
    void onMccPicked(MCCBean mccBean);
}
