/*
 * A callback that reports, through one boolean flag, whether a data load finished.
 */
package x.dating.lib.listener;

public interface OnDataLoadedListener {
    void onDataLoaded(boolean isLoaded);
}
