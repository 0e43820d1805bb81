package x.dating.api.response;

/**
 * Envelope of every API answer: code (20000 means success, see XCallBack) and message. The
 * payload is declared by each subclass, usually as res.
 */
public class XResp {
    private int code;
    private String message;

    public XResp() {
    }

    public XResp(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
