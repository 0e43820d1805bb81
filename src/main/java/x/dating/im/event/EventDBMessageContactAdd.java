/*
 * Event holding one ConversationBean for the add-contact database event; the constructor stores
 * the reference and the getter returns it unchanged.
 */
package x.dating.im.event;

import x.dating.api.model.ConversationBean;

/**
 * 数据库事件
 * add contact
 */
public class EventDBMessageContactAdd
{
    private ConversationBean messageContactBean;

    public EventDBMessageContactAdd(ConversationBean messageContactBean)
    {
        this.messageContactBean = messageContactBean;
    }

    public ConversationBean getMessageContactBean()
    {
        return messageContactBean;
    }
}
