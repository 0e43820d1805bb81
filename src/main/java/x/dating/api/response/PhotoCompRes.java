/*
 * Carries an isMatched int flag as the result of a photo comparison.
 */
package x.dating.api.response;

public class PhotoCompRes extends XResp {
    private int isMatched;

    public int getIsMatched() {
        return isMatched;
    }

    public void setIsMatched(int isMatched) {
        this.isMatched = isMatched;
    }
}
