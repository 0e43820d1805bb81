package x.dating.lib.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import x.dating.lib.listener.OnSendMessage;

/**
 * <p>
 * 消息管理接口类
 * 按照约定俗成的习惯，接口大写字母I开头
 * </p>
 */

public interface IMessageManager {

    /**
     * 开启聊天界面
     * @param context 上下文
     * @param targetProfileIdStr 目标Id
     * @param nickName 目标昵称
     */
    void startChat(final Context context,@NonNull final String targetProfileIdStr,@NonNull final String nickName,final Bundle callBackData);

    /**
     * 刷新IM token
     * @param token 服务器签发的token
     */
    void refreshIMToken(@NonNull final Context context,@NonNull final String token);


    /**
     * 刷新token
     * @param context Context
     * @param token FCM获取的
     */
    void refreshFCMToken(@NonNull final Context context,@NonNull final String token);

    /**
     * 发送消息
     * @param message 消息内容
     */
    void sendMsg(final String targetProfileIdStr,final String cPageAlias,final String message,final OnSendMessage sendMessage);

    /**
     * 发起语音通话
     * @param activity Activity
     * @param targetProfileId 对方Id
     * @param fragmentManager FragmentManager
     */
    void makeVoipCall(final Activity activity,final long targetProfileId,final FragmentManager fragmentManager);

    /**
     * 取消登录账号
     */
    void clearCurrentUser();

    /**
     * 登录
     */
    void loginRC();

    /**
     * 清空缓存
     */
    void deleteAllUser();

    /**
     * Both counters are long, so their values are not limited to the int range.
     */
    long getDistinctContactCnt();

    long getAllUnreadMessage();

    /**
     * 连接服务器
     */
    void connectServer();

    /**
     * 断开连接操作
     */
    void disconnectServer();

    /**
     * Connection state as changed by connectServer and disconnectServer.
     */
    boolean isConnectedServer();
}
