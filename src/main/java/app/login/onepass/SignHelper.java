/*
 * Builds request signatures and hex digests. signParams sorts the parameter names, joins each name
 * to its value, appends the secret and takes a lowercase MD5. The other methods are general MD5
 * and SHA-1 helpers that share the two hex digit tables.
 */
package app.login.onepass;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class SignHelper {
    public static final char[] LOWER_HEX = "0123456789abcdef".toCharArray();
    public static final char[] UPPER_HEX = "0123456789ABCDEF".toCharArray();

    // 参数签名
    public static String signParams(String secretKey, Map<String, String> params) {
        // Sorting the keys makes the signature independent of the map's iteration order; for
        // example {b=2, a=1} with secret s signs the string a1b2s.
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder paramsStringBuilder = new StringBuilder();
        for (String key : keys) {
            // A null value is appended as the four letters null.
            paramsStringBuilder.append(key).append(params.get(key));
        }
        paramsStringBuilder.append(secretKey);  // 添加 secretKey 到字符串的末尾
        return md5Hex(paramsStringBuilder.toString());
    }

    // 大写 MD5
    public static String md5Upper(final String s) {
        final String MD5 = "MD5";
        return hash(MD5, s,true);
    }

    public static String hash(final String algorithm, final String data, final boolean isUpperCase) {
        // Null data yields null rather than an exception, while an unknown algorithm name is
        // rethrown as a RuntimeException.
        if (data == null) return null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data.getBytes());
            return toHex(digest.digest(), isUpperCase);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHex(final byte[] bytes, boolean isUpperCase) {
        // Each byte gives two hex digits, so the builder is sized to twice the byte count; for
        // byte 0xA7 (-89), the shift sign-extends to -6, and & 0x0f keeps 10, giving a, then 7.
        final StringBuilder ret = new StringBuilder(bytes.length << 1);
        for (byte aByte : bytes) {
            ret.append(isUpperCase ? UPPER_HEX[(aByte >> 4) & 0x0f] : LOWER_HEX[(aByte >> 4) & 0x0f]);
            ret.append(isUpperCase ? UPPER_HEX[aByte & 0x0f] : LOWER_HEX[aByte & 0x0f]);
        }
        return ret.toString();
    }

    public static String md5Hex(String stringToEncrypt) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytesOfMessage = stringToEncrypt.getBytes(StandardCharsets.UTF_8);
            byte[] theMD5digest = md.digest(bytesOfMessage);

            char[] bytesToHex = new char[theMD5digest.length << 1];
            int k = 0;
            for (byte aTheMD5digest : theMD5digest) {
                // Masking with 0xF0 before the unsigned shift takes the high nibble whatever the
                // byte's sign.
                bytesToHex[k++] = LOWER_HEX[(aTheMD5digest & 0xF0) >>> 4];
                bytesToHex[k++] = LOWER_HEX[aTheMD5digest & 0x0F];
            }
            return new String(bytesToHex);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns an empty string on any failure, including null input, whereas hash throws
            // instead.
            return "";
        }
    }

    // SHA-1 of the three strings concatenated, lowercase hex
    public static String sha1Hex(String name, String email, String key) {
        String inputString = name + email + key;
        // The lowercase name "sha1" works because MessageDigest looks up algorithm names without
        // regard to case.
        return hash("sha1", inputString, false);
    }
}
