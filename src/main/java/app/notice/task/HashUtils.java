/*
 * Computes the lowercase hex SHA-1 of a string's bytes. Returns null for null or empty input, or
 * when the digest algorithm is unavailable.
 */
package app.notice.task;

import app.net.Logger;
import util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    public static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    public static Logger log = new Logger("SHA1");

    public static String sha1Hex(String content) {
        if (StringUtils.isNullOrEmpty(content)) {
            return null;
        }

        try {
            MessageDigest cript = MessageDigest.getInstance("SHA1");
            cript.reset();
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            cript.update(content.getBytes());
            byte[] digested = cript.digest();

            int length = digested.length;
            char str[] = new char[length * 2];
            int k = 0;
            for (int i = 0; i < length; i++) {
                byte byte0 = digested[i];
                // Masking after the unsigned shift keeps the high nibble in 0–15; byte 0xAB yields
                // 'a' then 'b', and SHA-1's 20 bytes give 40 characters.
                str[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[byte0 & 0xf];
            }

            return new String(str);
        } catch (NoSuchAlgorithmException e) {
            log.debug(e.getMessage());
        }
        return null;
    }
}
