/*
 * Converts between Smack XMPP Message packets and the app's MessageBean, finds the chat partner's
 * profile for a message, and sizes photo bubbles from dimensions written into an image URL.
 * Incoming packets are read through MessageParserService into a bean. Outgoing beans become chat
 * packets with a body and three extensions carrying the client id, the message type with its
 * duration, and the client type. getOrSaveProfileBean reads the local user table first and calls
 * the profile API only when the partner is missing, then stores the result.
 */
package x.dating.im.utils;

import android.text.TextUtils;
import android.widget.LinearLayout;

import java.io.IOException;

import org.jivesoftware.smack.packet.Message;

import retrofit2.Call;
import retrofit2.Response;

import x.dating.api.XClient;
import x.dating.api.model.MessageBean;
import x.dating.api.response.GetProfileRes;
import x.dating.im.MessageParserService;
import x.dating.im.xmpp.MessageType;
import x.dating.im.xmpp.extension.ClientIDExtension;
import x.dating.im.xmpp.extension.ClientTypeExtension;
import x.dating.im.xmpp.extension.TypeExtension;
import x.dating.lib.app.XApp;
import x.dating.lib.greendao.service.CUserBeanDBService;
import x.dating.lib.model.CUserBean;
import x.dating.lib.utils.AppUtils;
import x.dating.lib.utils.StringUtils;
import x.dating.lib.utils.XVUtils;

public class MessageUtils {

    public static MessageBean parserMessage(Message message) {
        MessageBean messageBean = new MessageBean();
        messageBean.setBody(message.getBody());
        // Every parsed packet gets send state 1, whatever its content.
        messageBean.setSendState(1);
        MessageParserService service = MessageParserService.getInstance();
        messageBean.setFromId(service.getSenderID(message));
        messageBean.setToId(service.getReceiverID(message));

        String typeText = service.getType(message);
        messageBean.setType(typeText);

        // The same getType string is stored both as type and as csType.
        messageBean.setCsType(service.getType(message));

        String durationStr = service.getDuring(message);
        // The duration is set only when the text is non-empty and numeric; otherwise the bean
        // keeps its default.
        if (!TextUtils.isEmpty(durationStr) && StringUtils.isNumeric(durationStr)) {
            messageBean.setDuring(Integer.parseInt(durationStr));
        }

        return messageBean;
    }

    public static CUserBean getOrSaveProfileBean(MessageBean messageBean) {
        // Without a cached current user the partner cannot be determined, so null is returned.
        CUserBean currentUser = XApp.getInstance().getCachedUser();
        if (null == currentUser) {
            return null;
        }

        // The partner is whichever side of the message is not the current user: for a message from
        // 42 to current user 7, userId becomes 42. A value of -1 marks a message that involves the
        // current user on neither side.
        long userId = -1;
        if (messageBean.getToId() == currentUser.getId()) {
            userId = messageBean.getFromId();
        } else if (messageBean.getFromId() == currentUser.getId()) {
            userId = messageBean.getToId();
        }

        if (userId == -1) {
            return null;
        }

        CUserBean cUserBean = CUserBeanDBService.getUserById(userId + "");
        boolean needSave = false;

        if (cUserBean == null) {
            needSave = true;
            // call.execute runs the request synchronously on the calling thread, so this method
            // has to be called off the Android main thread, where network calls are rejected.
            Call<GetProfileRes> call = XClient.getProfilesBasic(userId + "");

            try {
                Response<GetProfileRes> response = call.execute();
                cUserBean = null == response.body() ? null : AppUtils.profileToCUser(response.body().getRes());
                // The requested id is written onto the profile only when its status is not 1; with
                // status 1 the profile keeps the id from the response.
                if (null != cUserBean && cUserBean.getStatus() != 1) {
                    cUserBean.setId(userId);
                }
            } catch (IOException e) {
                // A network failure is only logged; cUserBean stays null and nothing is saved.
                e.printStackTrace();
            }
        }

        // needSave limits the write to profiles fetched from the network, so a row already in the
        // database is returned without being rewritten.
        if (needSave && cUserBean != null) {
            CUserBeanDBService.insertOrUpdate(cUserBean);
        }

        return cUserBean;
    }

    public static Message convertMessageBeanToMessage(MessageBean msgBean) {
        Message message = new Message();
        message.setType(Message.Type.chat);
        message.setBody(msgBean.getBody());

        ClientIDExtension clientIDExtension = new ClientIDExtension();
        clientIDExtension.setCID(msgBean.getId());
        message.addExtension(clientIDExtension);

        // The bean's type is mapped through MessageType, and getDuring is sent as text next to it.
        TypeExtension typeExtension = new TypeExtension(MessageType.getTYPE(msgBean.getType()).toString(), msgBean.getDuring() + "");
        message.addExtension(typeExtension);

        ClientTypeExtension clientTypeExtension = new ClientTypeExtension();
        // Marks the packet as sent from an Android client.
        clientTypeExtension.setClientType("Android");
        message.addExtension(clientTypeExtension);

        return message;
    }

    /**
     * Only a null bean counts as failed; any non-null bean returns false, whatever its send state.
     */
    public static boolean isSendFailed(MessageBean messageBean) {
        if (messageBean == null) {
            return true;
        }

        return false;
    }

    public static LinearLayout.LayoutParams getPhotoLayoutParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // the photo size is encoded in the url as "..._<h>x<w>.<ext>"
        String dimension = url.substring(url.lastIndexOf("_") + 1);
        if (TextUtils.isEmpty(dimension)) {
            return null;
        }

        // Strips the file extension: for a URL ending in _300x400.jpg the text becomes 300x400.
        dimension = dimension.lastIndexOf(".") < 0 ? dimension : dimension.substring(0, dimension.lastIndexOf("."));
        if (TextUtils.isEmpty(dimension)) {
            return null;
        }

        String[] demensionArray = dimension.split("x");

        // Both parts must be numeric. A single part, as from a URL with no x after the last
        // underscore, returns null.
        if (demensionArray == null || demensionArray.length <= 1 || !StringUtils.isNumeric(demensionArray[0])
                || !(StringUtils.isNumeric(demensionArray[1]))) {
            return null;
        }

        // The width is fixed at 200 dp converted to pixels, and the height scales by the first
        // number over the second: with 300x400 and a width of 600 px, the height is 600 * 300 /
        // 400 = 450.
        int width = XVUtils.dip2px(200);
        int itemHeight = (int) (width * 1d * Integer.parseInt(demensionArray[0]) / Integer.parseInt(demensionArray[1]));
        return new LinearLayout.LayoutParams(width, itemHeight);
    }
}
