/*
 * Carries a connection status code in a public, mutable int field.
 */
package x.dating.im.event;

/**
 * 连接状态改变事件
 */
public class EventIMConnectionChange
{
    public int status;

    public EventIMConnectionChange(int status)
    {
        this.status = status;
    }
}
