/*
 * Hashing helpers. hmacSha256 returns raw HMAC-SHA256 bytes, and sha256Hex returns a SHA-256
 * digest as lowercase hex through toHex.
 */
package app.kf.crypto;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HashUtil {

    //hmac + sha-256 相关操作
    public static byte[] hmacSha256(byte[] secretKey, String data) {
        // Stays null if the Mac can't be created or initialised, so callers get null on failure.
        byte[] digest = null;

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey, mac.getAlgorithm()));
            digest = mac.doFinal(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }

    public static String toHex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xFF treats the byte as unsigned. For example, -1 becomes 255, giving
            // "ff", and 10 gives "a", which is padded to "0a".
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                builder.append("0");
            }
            builder.append(hex);
        }

        return builder.toString().toLowerCase();
    }

    public static String sha256Hex(String data) {
        String sha256Str = "";
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update(data.getBytes());
            sha256Str = toHex(sha256.digest());
        } catch (Exception e) {
            // On failure the method falls back to an empty string.
            e.printStackTrace();
        }

        return sha256Str;
    }
}
