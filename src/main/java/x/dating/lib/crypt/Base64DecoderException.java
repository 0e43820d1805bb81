package x.dating.lib.crypt;

/**
 * Thrown by Base64.decode when the text is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
