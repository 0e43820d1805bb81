/*
 * Carries a list of chat messages in the private field res, with plain accessors.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.MessageBean;

public class GetMessagesRes extends XResp {
    private List<MessageBean> res;

    public List<MessageBean> getRes() {
        return res;
    }

    public void setRes(List<MessageBean> res) {
        this.res = res;
    }
}
