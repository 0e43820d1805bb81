package x.dating.im.constanse;

/**
 * Both values are distinct single bits (64 and 32), so they can be combined and tested
 * independently.
 */
public interface MessageErrorCode {

    int MESSAGE_ERROR_BLOCKED_BY_ME = 0x00000040;

    int MESSAGE_ERROR_BLOCKED_ME = 0x00000020;

}
