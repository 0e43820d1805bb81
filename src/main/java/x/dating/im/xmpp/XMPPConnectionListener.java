/*
 * Smack connection listener that acts only when a connection closes on error, and then asks
 * IMService to close its connection. The connect, authentication and normal-close callbacks do
 * nothing. A single instance is built when the class loads and handed out by
 * getConnectionListener.
 */
package x.dating.im.xmpp;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import x.dating.im.IMService;

public class XMPPConnectionListener implements ConnectionListener {
    protected static final String TAG = "XMPPConnectionListener";

    /**
     * Built eagerly during class initialization, so every caller gets the same object without
     * locking.
     */
    private static XMPPConnectionListener connectionListener = new XMPPConnectionListener();

    public static XMPPConnectionListener getConnectionListener() {
        return connectionListener;
    }

    @Override
    public void connected(XMPPConnection xmppConnection) {
    }

    @Override
    public void authenticated(XMPPConnection xmppConnection, boolean b) {
    }

    @Override
    public void connectionClosed() {
    }

    /**
     * Both branches close the connection, so a conflict is handled the same as any other error.
     * e.getMessage() may be null here.
     */
    @Override
    public void connectionClosedOnError(Exception e) {
        if (e.getMessage() != null && e.getMessage().contains("conflict")) {
            IMService.getInstance().closeConnection();
        } else {
            IMService.getInstance().closeConnection();
        }
    }

}
