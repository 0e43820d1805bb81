/*
 * Event holding one MessageBean for the update-message database event; the getter returns the
 * reference given to the constructor.
 */
package x.dating.im.event;

import x.dating.api.model.MessageBean;

/**
 * 数据库事件
 * update message
 */
public class EventDBMessageBeanUpdate
{
    private MessageBean messageBean;

    public EventDBMessageBeanUpdate(MessageBean messageBean)
    {
        this.messageBean = messageBean;
    }

    public MessageBean getMessageBean()
    {
        return messageBean;
    }
}
