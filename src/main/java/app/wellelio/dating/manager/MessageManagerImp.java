/*
 * Links the app's messaging to the shared IM service. Connection state, login and disconnect pass
 * straight through to the IMService singleton, the other interface methods do nothing, and the two
 * counters report 0.
 */
package app.wellelio.dating.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import x.dating.im.IMService;
import x.dating.lib.listener.OnSendMessage;
import x.dating.lib.manager.IMessageManager;

public class MessageManagerImp implements IMessageManager {

    @Override
    public void refreshIMToken(Context context, String imToken) {

    }

    @Override
    public void refreshFCMToken(Context context, String cmToken) {

    }

    @Override
    public boolean isConnectedServer() {
        return IMService.getInstance().isConnectedServer();
    }

    @Override
    public void connectServer() {
        // Login is requested only when not already connected, so repeated calls do not log in
        // twice. loginRC is called either way and has an empty body here.
        if (!isConnectedServer()) {
            IMService.getInstance().loginInIM();
        }

        loginRC();
    }

    @Override
    public void disconnectServer() {
        IMService.getInstance().closeConnection();
    }

    @Override
    public void makeVoipCall(final Activity activity, final long peerId, final FragmentManager fm) {

    }

    @Override
    public void deleteAllUser() {
    }

    @Override
    public void startChat(Context context, String userID, String dataJson, Bundle args) {
    }

    @Override
    public void sendMsg(String userID, String text, String ext, OnSendMessage listener) {
    }

    @Override
    public void loginRC() {
    }

    @Override
    public void clearCurrentUser() {
    }

    @Override
    public long getAllUnreadMessage() {
        // Always 0 in this implementation, whatever messages exist.
        return 0;
    }

    @Override
    public long getDistinctContactCnt() {
        return 0;
    }
}
