/*
 * Carries a list of blocked-user profiles in the public field res; getBlocks and setBlocks expose
 * that field under the bean property name blocks.
 */
package x.dating.api.response;

import java.util.List;

import x.dating.api.model.ProfileBean;

public class GetBlockUsersRes extends XResp {
    public List<BlockUserBean> res;

    public List<BlockUserBean> getBlocks() {
        return res;
    }

    public void setBlocks(List<BlockUserBean> blocks) {
        this.res = blocks;
    }

    /**
     * Adds nothing to ProfileBean, and as a non-static inner class each instance needs an
     * enclosing GetBlockUsersRes.
     */
    public class BlockUserBean extends ProfileBean {
    }
}
