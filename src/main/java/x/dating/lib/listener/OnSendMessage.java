/*
 * A callback for sending a message: it reports success, or an error with a message string.
 */
package x.dating.lib.listener;

public interface OnSendMessage {
    void onSuccess();

    void onError(String msg);
}
