/*
 * Turns text or bytes into an MD5 hex string. The String form encodes the text as UTF-8 and hands
 * it to the byte form.
 */
package x.dating.api.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits.
     */
    public static String getMD5(String str) {
        return getMD5(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff. %02x keeps the
                // leading zero, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected; the error is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
