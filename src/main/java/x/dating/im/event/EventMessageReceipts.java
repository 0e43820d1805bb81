package x.dating.im.event;

import org.jivesoftware.smack.packet.Message;

/**
 * 消息回执事件
 * server receipt of a sent message
 */
public class EventMessageReceipts
{
    /**
     * The type of the receipt message: chat for a delivered message, error for a refused one.
     */
    private Message.Type type;

    /**
     * The client id of the sent message.
     */
    private String cId;

    /**
     * The server id of the chat partner the message went to.
     */
    private long sId;

    /**
     * The receipt code as sent by the server; read directly.
     */
    public String code;

    public EventMessageReceipts(Message.Type type, String cId, long sId, String code)
    {
        this.type = type;
        this.cId = cId;
        this.sId = sId;
        this.code = code;
    }

    public Message.Type getType()
    {
        return type;
    }

    public String getcId()
    {
        return cId;
    }

    public long getsId()
    {
        return sId;
    }
}
