package x.dating.lib.google.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import x.dating.lib.app.LifeCycleHandler;
import x.dating.lib.app.XApp;
import x.dating.lib.constant.XFCMConst;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.rxbus.event.InnerNoticeEvent;
import x.dating.lib.utils.NotifyUtil;

/**
 * Receives the pushes sent to the token that XPushM registered. The data payload carries the
 * XFCMConst JSON_NAME_* keys; "type" is one of the NOTICE_TYPE_* / TYPE_* codes.
 */
public class XFCMService extends FirebaseMessagingService {

    /**
     * A token renewed while nobody is signed in is not sent; XPushM.register sends the current
     * one at the next sign-in.
     */
    @Override
    public void onNewToken(String token) {
        CUserBean user = XApp.getInstance().getCachedUser();
        if (user != null && !TextUtils.isEmpty(user.getToken())) {
            XPushM.refreshToken(token);
        }
    }

    /**
     * While the app is in the foreground the push becomes an in-app banner (InnerNoticeEvent);
     * otherwise a notification is posted, whose tap opens MainActivity with the type and sender.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String type = data.get(XFCMConst.JSON_NAME_TYPE);
        String senderID = data.get(XFCMConst.JSON_NAME_SENDER_ID);
        String senderName = data.get(XFCMConst.JSON_NAME_SENDER_NAME);
        String content = data.get(XFCMConst.JSON_NAME_CONTENT);

        if (LifeCycleHandler.isApplicationInForeground()) {
            InnerNoticeEvent event = new InnerNoticeEvent();
            event.pushType = type;
            event.userID = senderID;
            event.userName = senderName;
            event.content = content;
            XEventBus.getInstance().post(event);
        } else {
            // The collapsed/expanded notification, posted on the channel NotifyUtil creates.
            NotifyUtil.showNotification(senderID, senderName, content, Integer.parseInt(type));
        }
    }
}
