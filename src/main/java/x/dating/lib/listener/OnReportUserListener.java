/*
 * Callbacks for the start, success and failure of blocking a user.
 */
package x.dating.lib.listener;

public interface OnReportUserListener {
    void beginBlockUser();

    void blockUserSuccessful();

    void blockUserFailed();
}
