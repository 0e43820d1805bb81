/*
 * Event holding one ConversationBean for the update-contact database event; the constructor stores
 * the reference and the getter returns it unchanged.
 */
package x.dating.im.event;

import x.dating.api.model.ConversationBean;

/**
 * 数据库事件
 * update contact
 */
public class EventDBMessageContactUpdate
{
    private ConversationBean messageContactBean;

    public EventDBMessageContactUpdate(ConversationBean messageContactBean)
    {
        this.messageContactBean = messageContactBean;
    }

    public ConversationBean getMessageContactBean()
    {
        return messageContactBean;
    }
}
