/*
 * A single back-press callback whose boolean result goes back to the caller.
 */
package x.dating.lib.listener;

public interface OnBackPressedListener {
    boolean onBackPressed();
}
