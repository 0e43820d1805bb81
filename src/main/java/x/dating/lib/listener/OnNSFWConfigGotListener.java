/*
 * Callbacks for the success or failure of fetching the NSFW configuration.
 */
package x.dating.lib.listener;

public interface OnNSFWConfigGotListener {
    void onNSFWConfigGot();

    void onGetNSFWConfigFailure();
}
