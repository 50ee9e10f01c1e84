/*
 * Computes a SHA-256 digest of a byte array, returning a one-element array holding zero if
 * getInstance or digest throws.
 */
package selvolix.smartalytics.convert;

import java.security.MessageDigest;

public class Digests {

    public static byte[] sha256(byte[] input) {
        byte[] ret = {0};
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            ret = messageDigest.digest(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
