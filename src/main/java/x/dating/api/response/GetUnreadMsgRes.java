/*
 * An envelope plus an int res payload, which is 0 until set.
 */
package x.dating.api.response;

public class GetUnreadMsgRes extends XResp {
    private int res;

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }
}
