/*
 * Carries a list of conversations in the public field res, with a plain getter and setter over it.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.ConversationBean;

public class GetConversationsRes extends XResp {
    public List<ConversationBean> res;

    public List<ConversationBean> getRes() {
        return res;
    }

    public void setRes(List<ConversationBean> res) {
        this.res = res;
    }
}
