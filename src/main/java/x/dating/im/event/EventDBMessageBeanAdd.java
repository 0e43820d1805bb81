/*
 * Event holding one MessageBean for the add-message database event; the getter returns the
 * reference given to the constructor.
 */
package x.dating.im.event;

import x.dating.api.model.MessageBean;

/**
 * 数据库事件
 * add message
 */
public class EventDBMessageBeanAdd
{
    private MessageBean messageBean;

    public EventDBMessageBeanAdd(MessageBean messageBean)
    {
        this.messageBean = messageBean;
    }

    public MessageBean getMessageBean()
    {
        return messageBean;
    }
}
