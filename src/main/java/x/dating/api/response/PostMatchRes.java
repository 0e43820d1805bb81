/*
 * Carries an isMatched flag for a match request, in a public field with accessors.
 */
package x.dating.api.response;

public class PostMatchRes extends XResp {
    // 1 标识本次操作是MATCH
    public int isMatched;

    public int getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(int isMatched) {
        this.isMatched = isMatched;
    }

}
