/*
 * An event carrying the connection state and an integer connection type, both in public fields.
 */
package x.dating.lib.rxbus.event;

public class NetworkChangeEvent {
    public boolean isConnected;
    public int connectedType;
    public NetworkChangeEvent(boolean isConnected, int connectedType) {
        this.isConnected = isConnected;
        this.connectedType = connectedType;
    }
}
