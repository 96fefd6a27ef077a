/*
 * Computes lowercase MD5 hex digests, and a signature that hashes three times with a different key
 * part appended before each round. Each key part is a string resource with one character replaced,
 * plus a fixed suffix.
 */
package app.login.onepass;

import com.multi.type.rcd.App;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtil {
    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes(StandardCharsets.UTF_8));
            byte[] byteArray = md.digest();
            StringBuilder md5Builder = new StringBuilder();
            for (byte b : byteArray) {
                // The mask gives 0 to 255, and values below 16 get a leading zero so every byte
                // yields two digits; 0x0A becomes 0a, not a.
                int unsignedByte = b & 0xFF;
                if (unsignedByte < 16) {
                    md5Builder.append("0");
                }
                md5Builder.append(Integer.toHexString(unsignedByte));
            }
            return md5Builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 三轮 MD5，每轮追加一段密钥
    public static String sign(String input) {
        // Round one hashes input plus the first part, round two hashes that 32-character hex plus
        // the second part, and round three hashes that result plus the third part.
        return md5(md5(md5(input + getFirstKeyPart()) + getSecondKeyPart()) + getThirdKeyPart());
    }

    public static String getFirstKeyPart() {
        return App.getInstance().getString(2131755098).replace("@", "%") + "YOUR_SIGN_SALT";
    }

    public static String getSecondKeyPart() {
        return App.getInstance().getString(2131755099).replace("%", "&") + "YOUR_SIGN_SALT";
    }

    public static String getThirdKeyPart() {
        return App.getInstance().getString(2131755100).replace("%", "#") + "YOUR_SIGN_SALT";
    }

}
