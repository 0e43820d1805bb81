/*
 * Holds one XMPP connection and drives login, reconnection, message sending and read marking over
 * it. loginInIM, reLoginInIM and closeConnection submit their work to a single-thread executor, so
 * those tasks run one at a time in submit order. getConnection builds the connection lazily from
 * cached settings and registers the stanza providers that parse the custom extensions. Connection
 * progress is posted as EventIMConnectionChange events on XEventBus, and a failed keep-alive ping
 * queues a re-login through pingFailed. Listeners are attached once per connection object, tracked
 * by listenedConnection.
 */
package x.dating.im;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.parsing.StandardExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;

import x.dating.api.model.MessageBean;
import x.dating.api.model.SystemSettingsBean;
import x.dating.im.event.EventIMConnectionChange;
import x.dating.im.event.EventMessageReceipts;
import x.dating.im.utils.MessageUtils;
import x.dating.im.xmpp.ChatMessageListener;
import x.dating.im.xmpp.CustomStanzaListener;
import x.dating.im.xmpp.XMPPConnectionListener;
import x.dating.im.xmpp.extension.ClientIDExtension;
import x.dating.im.xmpp.extension.ClientTypeExtension;
import x.dating.im.xmpp.extension.ExtraExtension;
import x.dating.im.xmpp.extension.ServerIDExtension;
import x.dating.im.xmpp.extension.TimeExtension;
import x.dating.im.xmpp.extension.TypeExtension;
import x.dating.im.xmpp.iq.ContactSendIQ;
import x.dating.im.xmpp.iq.DeleteContactSendIQ;
import x.dating.im.xmpp.iq.MarkAsReadSendIQ;
import x.dating.im.xmpp.provider.ClientIDProvider;
import x.dating.im.xmpp.provider.ContactProvider;
import x.dating.im.xmpp.provider.DeleteContactProvider;
import x.dating.im.xmpp.provider.ExtraProvider;
import x.dating.im.xmpp.provider.ReceiptsProvider;
import x.dating.im.xmpp.provider.ServerIDProvider;
import x.dating.im.xmpp.provider.TimeProvider;
import x.dating.im.xmpp.provider.TypeProvider;
import x.dating.lib.afinal.ACache;
import x.dating.lib.app.XApp;
import x.dating.lib.model.CUserBean;
import x.dating.lib.rxbus.XEventBus;
import x.dating.lib.utils.PackageUtils;

public class IMService implements PingFailedListener {
    /**
     * Created lazily in getInstance with double-checked locking; volatile keeps another thread
     * from seeing a half-built instance.
     */
    private static volatile IMService mInstance;
    private XMPPTCPConnection connection = null;
    /**
     * The connection object that already has the connection, chat, stanza and ping listeners
     * attached. It is compared by identity, so a connection rebuilt after closeConnection gets its
     * own listeners, while a re-login on the same object adds no duplicates.
     */
    private XMPPTCPConnection listenedConnection = null;
    /**
     * Login, re-login and close tasks submitted here run one at a time in submission order.
     */
    private ExecutorService singleThread = Executors.newSingleThreadExecutor();//自定义的线程池

    /**
     * Reply timeout in milliseconds (30 seconds), applied to every connection built by
     * getConnection.
     */
    private long replyTimeout = 30_000L;

    /**
     * Values carried by EventIMConnectionChange through setConnectionState.
     */
    public static final int IS_CONNECTION_LOADING = 1;
    public static final int IS_CONNECTION_SUCCESS = 2;
    public static final int IS_CONNECTION_FAIL = 3;

    public long getReplyTimeout() {
        return replyTimeout;
    }

    private IMService() {

    }

    public static IMService getInstance() {
        if (null == mInstance) {
            synchronized (IMService.class) {
                if (null == mInstance) {
                    mInstance = new IMService();
                }
            }
        }
        return mInstance;
    }

    /**
     * 登录xmpp
     */
    public void loginInIM() {
        // Runs with retry count 0 and no callback, so the caller never blocks on network I/O.
        singleThread.submit(new Runnable() {
            @Override
            public void run() {
                loginInIMSync(0, null);
            }
        });
    }

    /**
     * 登录xmpp
     */
    public void loginInIMSync(int retryCount, final LoginIMCallBack loginIMCallBack) {
        // Posted before any check, so subscribers see LOADING followed by SUCCESS or FAIL for
        // every call.
        setConnectionState(IS_CONNECTION_LOADING);
        CUserBean cUserBean = XApp.getInstance().getCachedUser();
        // The recursion stops here. The catch block calls this method again with the count plus
        // one, so counts 0 through 4 give at most five attempts before FAIL is posted. With no
        // cached user, no attempt is made.
        if (retryCount > 4 || cUserBean == null) {
            if (loginIMCallBack != null) {
                loginIMCallBack.loginFailure();
            }
            setConnectionState(IS_CONNECTION_FAIL);
            return;
        }
        try {
            connection = getConnection();
            // Three cases. A connection that is connected and authenticated goes to the else
            // branch with nothing sent. One that is not connected connects first. One that is
            // connected but not authenticated goes straight to login.
            if (!connection.isConnected() || !connection.isAuthenticated()) {
                if (!connection.isConnected()) {
                    connection.connect();
                }
                // If the connection is authenticated after connect, login, listener setup and the
                // presence send are all skipped, and success is reported directly.
                if (connection.isAuthenticated()) {
                    setConnectionState(IS_CONNECTION_SUCCESS);
                    if (loginIMCallBack != null) {
                        loginIMCallBack.loginSuccess();
                    }
                    return;
                }
                // The account name is the prefix plus the cached user id, so id 42 gives
                // christian_42. getUserID and getJID rely on the same underscore-then-digits form
                // before the @.
                String username = "christian_" + cUserBean.getId();
                String password = cUserBean.getRandomStr();
                connection.login(username, password);

                // A new object created after closeConnection has nulled the field fails this
                // identity test and is wired up again.
                if (listenedConnection != connection) {
                    //添加连接监听者
                    XMPPConnectionListener connectionListener = XMPPConnectionListener.getConnectionListener();
                    connection.addConnectionListener(connectionListener);
                    //添加接受消息监听者
                    ChatMessageListener messageListener = ChatMessageListener.getInstance();
                    ChatManager.getInstanceFor(connection).addIncomingListener(messageListener);

                    //添加收到任何消息都触发的监听者
                    CustomStanzaListener stanzaListener = new CustomStanzaListener();
                    // The filter accepts every stanza, so CustomStanzaListener sees all incoming
                    // traffic, alongside ChatMessageListener for chat messages.
                    connection.addAsyncStanzaListener(stanzaListener, new StanzaFilter() {
                        @Override
                        public boolean accept(Stanza stanza) {
                            return true;
                        }
                    });
                    //心跳
                    PingManager.getInstanceFor(connection).setPingInterval(20);
                    PingManager.getInstanceFor(connection).registerPingFailedListener(this);
                    listenedConnection = connection;
                }
                // Initial presence is sent by hand because the configuration turns off automatic
                // presence; this resource gets priority 1.
                Presence clientPresence = new Presence(Presence.Type.available);
                clientPresence.setPriority(1);
                connection.sendStanza(clientPresence);
                setConnectionState(IS_CONNECTION_SUCCESS);
                if (loginIMCallBack != null) {
                    loginIMCallBack.loginSuccess();
                }
            } else {
                setConnectionState(IS_CONNECTION_SUCCESS);
                if (loginIMCallBack != null) {
                    loginIMCallBack.loginSuccess();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Matched on the message text, case-insensitively. If the library reports the client
            // as already connected, the outcome depends only on the current
            // connected-and-authenticated state, and no retry is made.
            if (e.getMessage() != null && e.getMessage().toLowerCase().contains("client is already connected")) {
                if (isConnectedServer()) {
                    setConnectionState(IS_CONNECTION_SUCCESS);
                    if (loginIMCallBack != null) {
                        loginIMCallBack.loginSuccess();
                    }
                } else {
                    setConnectionState(IS_CONNECTION_FAIL);
                    if (loginIMCallBack != null) {
                        loginIMCallBack.loginFailure();
                    }
                }
                return;
            }
            // Disconnects a half-open connection so the retry's connect starts over on the same
            // object. The retry runs on the caller's thread.
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
            loginInIMSync(++retryCount, loginIMCallBack);
        }
    }


    public interface LoginIMCallBack {
        void loginSuccess();

        void loginFailure();
    }

    /**
     * True only when a connection exists and is both connected and authenticated.
     */
    public boolean isConnectedServer() {
        if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
            return true;
        }
        return false;
    }


    /**
     * Wraps the state constant in an event and posts it on XEventBus; no state is kept here.
     */
    private void setConnectionState(int state) {
        EventIMConnectionChange eventIMConnectionChange = new EventIMConnectionChange(state);
        XEventBus.getInstance().post(eventIMConnectionChange);
    }


    /**
     * Reads the server host from the cached system settings JSON on every call. It falls back to
     * the fixed address when the cache entry is empty or parses to null. The host is used only
     * when no connection exists; an existing connection is returned unchanged, so new settings
     * take effect only after closeConnection. If building fails, the error is logged and null is
     * returned.
     */
    public XMPPTCPConnection getConnection() {
        String systemSettingsStr = ACache.get(XApp.getInstance(), PackageUtils.getPackageName()).getAsString("cache_system_settings");
        String ipStr = "203.0.113.10";
        if (!TextUtils.isEmpty(systemSettingsStr)) {
            Gson gson = new Gson();
            SystemSettingsBean systemSettings = gson.fromJson(systemSettingsStr, SystemSettingsBean.class);
            if (systemSettings != null) {
                ipStr = systemSettings.getXmppServiceDomain();
            }
        }
        if (connection == null) {
            try {
                // One value serves as XMPP domain, host and resolved address, on port 5222 with
                // security and compression disabled. setSendPresence(false) leaves the initial
                // presence to loginInIMSync.
                XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                        .setResource("mobile")
                        .setXmppDomain(ipStr)
                        .setHost(ipStr)
                        .setHostAddress(InetAddress.getByName(ipStr))
                        .setPort(5222)
                        .setCompressionEnabled(false)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).setSendPresence(false);
                // Attaches Smack's default debugger only when the app is built debuggable.
                if ((XApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    builder.enableDefaultDebugger();
                }
                XMPPTCPConnectionConfiguration configuration = builder.build();
                connection = new XMPPTCPConnection(configuration);
                // Stream management with resumption is enabled, with a preferred resumption time
                // of 10 seconds.
                XMPPTCPConnection.setUseStreamManagementResumptionDefault(true);
                connection.setUseStreamManagement(true);
                connection.setUseStreamManagementResumption(true);
                connection.setPreferredResumptionTime(10);
                connection.setReplyTimeout(replyTimeout);
                // Providers are registered in the static ProviderManager each time a new
                // connection is built.
                initProvider();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return connection;
    }

    /**
     * 提供者 必须要设置 否则消息无法正常解析 和发送
     */
    private void initProvider() {
        ProviderManager.addExtensionProvider(ServerIDExtension.ElementName, ServerIDExtension.NameSpace, new ServerIDProvider());
        ProviderManager.addExtensionProvider(ClientIDExtension.ElementName, ClientIDExtension.NameSpace, new ClientIDProvider());
        ProviderManager.addExtensionProvider(TimeExtension.ElementName, TimeExtension.NameSpace, new TimeProvider());
        ProviderManager.addExtensionProvider(TypeExtension.ElementName, TypeExtension.NameSpace, new TypeProvider());
        ProviderManager.addExtensionProvider(ClientTypeExtension.ElementName, ClientTypeExtension.NameSpace, StandardExtensionElementProvider.INSTANCE);
        // The receipts element is registered by literal name and namespace; MessageParserService
        // checks the same pair.
        ProviderManager.addExtensionProvider("received", "custom:message:receipts", new ReceiptsProvider());
        ProviderManager.addExtensionProvider(ExtraExtension.ElementName, ExtraExtension.NameSpace, new ExtraProvider());
        ProviderManager.addIQProvider(ContactSendIQ.ElementName, ContactSendIQ.NameSpace, new ContactProvider());
        ProviderManager.addIQProvider(DeleteContactSendIQ.ElementName, DeleteContactSendIQ.NameSpace, new DeleteContactProvider());
    }

    /**
     * 重新登录xmpp
     */
    public void reLoginInIM() {
        singleThread.submit(new Runnable() {
            @Override
            public void run() {
                // Checked again on the executor thread, so a re-login requested while an earlier
                // login is queued does nothing if that login succeeded. closeConnection and
                // loginInIM each queue a further task, so the close runs before the new login.
                if (connection == null || !connection.isConnected() || !connection.isAuthenticated()) {
                    closeConnection();
                    loginInIM();
                }
            }
        });
    }


    public void closeConnection() {
        if (connection == null) return;
        singleThread.submit(new Runnable() {
            @Override
            public void run() {
                // Runs after any queued login. It drops this instance as ping listener, posts
                // FAIL, disconnects and clears the field, so the next getConnection builds a fresh
                // connection.
                PingManager.getInstanceFor(connection).unregisterPingFailedListener(IMService.this);
                setConnectionState(IS_CONNECTION_FAIL);
                connection.disconnect();
                connection = null;
            }
        });
    }


    /**
     * 获取account_id
     */
    public static String getUserID(Jid jid) {
        // Returns the digits between an underscore and the @ in the JID string, or an empty string
        // for null or no match. For example, christian_42@host/mobile gives 42. Long.parseLong on
        // the empty result throws NumberFormatException.
        String accountId = "";
        if (jid != null) {
            String jidStr = jid.toString();
            Pattern pattern = Pattern.compile("_(\\d+)@");
            Matcher matcher = pattern.matcher(jidStr);
            // When the pattern matches more than once, the last match wins.
            while (matcher.find()) {
                accountId = matcher.group(1);
            }
        }
        return accountId;
    }

    /**
     * Builds the bare JID with the same prefix used at login and the server domain of the current
     * connection. Any failure, including a null connection, is logged and gives null.
     */
    public EntityBareJid getJID(long accountId) {
        try {
            return JidCreate.entityBareFrom("christian_" + accountId + "@" + connection.getXMPPServiceDomain());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Uses the ChatManager of the current connection; getJID may yield null here.
     */
    private Chat getChat(long accountId) {
        // 添加说话对象
        ChatManager chatManager = ChatManager.getInstanceFor(connection);
        return chatManager.chatWith(getJID(accountId));
    }

    /**
     * A null bean reports sendFailure without sending. sendingMessage means only that the stanza
     * was handed to the chat, not that the server confirmed it; confirmations are posted
     * separately through processMessageReceipts.
     */
    public void sendMessage(MessageBean messageBean, SendMessageCallBack sendMessageCallBack) {
        try {
            if (null != messageBean) {
                Message message = MessageUtils.convertMessageBeanToMessage(messageBean);
                Chat mChat = getChat(messageBean.getToId());
                mChat.send(message);
                if (null != sendMessageCallBack) {
                    sendMessageCallBack.sendingMessage();
                }
            } else {
                if (null != sendMessageCallBack) {
                    sendMessageCallBack.sendFailure();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            messageBean.setSendState(-1);
            if (null != sendMessageCallBack) {
                sendMessageCallBack.sendFailure();
            }
        }

    }

    public interface SendMessageCallBack {
        void sendingMessage();

        void sendFailure();
    }

    /**
     * Wraps the receipt fields in an EventMessageReceipts and posts it on XEventBus; nothing is
     * stored.
     */
    public void processMessageReceipts(String cID, long sID, String cstype, Message.Type messageType) {
        EventMessageReceipts messageReceipts = new EventMessageReceipts(messageType, cID, sID, cstype);
        XEventBus.getInstance().post(messageReceipts);
    }

    /**
     * 标记未读消息
     *
     * @param toId
     */
    public void markUnReadMessageAsRead(long toId) {
        // Returns silently when not connected, and a send error is only logged, so the caller gets
        // no signal of success or failure.
        if (connection == null || !connection.isConnected()) return;
        MarkAsReadSendIQ markAsReadSendIQ = new MarkAsReadSendIQ(toId);
        try {
            connection.sendStanza(markAsReadSendIQ);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by PingManager when the keep-alive fails. The re-login is queued on the executor
     * rather than run on the ping thread.
     */
    @Override
    public void pingFailed() {
        reLoginInIM();
    }
}
