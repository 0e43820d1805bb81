/*
 * Implements the messaging-manager interface by delegating connection checks, connecting and
 * disconnecting to the IMService singleton. It clears the stored current user through
 * CUserDBManager. connectServer asks isConnectedServer first, so a login is started only when no
 * connection is reported.
 */
package x.dating.im.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import x.dating.im.IMService;
import x.dating.lib.greendao.helper.CUserDBManager;
import x.dating.lib.listener.OnSendMessage;
import x.dating.lib.manager.IMessageManager;

public class MessageManagerImp implements IMessageManager {

    @Override
    public boolean isConnectedServer() {
        return IMService.getInstance().isConnectedServer();
    }

    @Override
    public void connectServer() {
        // The connection-state guard keeps loginInIM from being called again while IMService
        // already reports a live connection.
        if (!isConnectedServer()) {
            IMService.getInstance().loginInIM();
        }
    }

    @Override
    public void disconnectServer() {
        IMService.getInstance().closeConnection();
    }

    @Override
    public void clearCurrentUser() {
        // Order matters here: the last user is cleared through the existing instance before
        // destroyInstance is called on the singleton.
        CUserDBManager.getInstance().clearLastUser();
        CUserDBManager.destroyInstance();
    }

    @Override
    public void deleteAllUser() {

    }

    @Override
    public long getAllUnreadMessage() {
        return 0;
    }

    @Override
    public long getDistinctContactCnt() {
        return 0;
    }

    @Override
    public void loginRC() {

    }

    @Override
    public void startChat(Context context, String topic, String name, Bundle bundle) {

    }

    @Override
    public void sendMsg(String messageType, String messageContent, String userId, OnSendMessage onSendMessageListener) {

    }

    @Override
    public void refreshIMToken(Context context, String token) {

    }

    @Override
    public void refreshFCMToken(Context context, String token) {

    }

    @Override
    public void makeVoipCall(Activity context, long userId, FragmentManager fragmentManager) {

    }
}
