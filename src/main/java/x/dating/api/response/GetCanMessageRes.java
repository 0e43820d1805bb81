/*
 * Wraps the answer to whether a message may be sent: a nested Response with a canMessage flag, an
 * error code and a related profile.
 */
package x.dating.api.response;

import x.dating.api.model.ProfileBean;

public class GetCanMessageRes extends XResp {
    private Response res;

    public Response getRes() {
        return res;
    }

    public void setRes(Response res) {
        this.res = res;
    }

    /**
     * A non-static inner class, so each Response instance is bound to an enclosing
     * GetCanMessageRes.
     */
    public class Response {
        /**
         * 1 - 可以发消息
         * 0 - 不可发消息
         */
        private int canMessage;
        private int errorCode;

        private ProfileBean profile;

        /**
         * An int that is 0 when never set, which equals the cannot-message value, so an unset
         * Response reads as not allowed.
         */
        public int getCanMessage() {
            return canMessage;
        }

        public void setCanMessage(int canMessage) {
            this.canMessage = canMessage;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public ProfileBean getProfile() {
            return profile;
        }

        public void setProfile(ProfileBean profile) {
            this.profile = profile;
        }
    }
}
