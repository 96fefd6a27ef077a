/*
 * Encrypts a string with RSA under a Base64 X.509 public key and returns the ciphertext as
 * single-line Base64; encrypt supplies the key held in the class.
 */
package app.login.onepass;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {
    /**
     * Returns null instead of throwing when the key cannot be decoded, the input is null, or the
     * input is too long: with PKCS#1 v1.5 padding the UTF-8 bytes must be at least 11 bytes
     * shorter than the key's modulus.
     */
    public static String encryptRsa(String str, String publicKeyStr) {
        String result = null;
        try {
            // 将Base64编码后的公钥转换成PublicKey实例
            byte[] publicKeyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encode = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP leaves out the line breaks that Base64.DEFAULT puts in every 76 characters,
            // so the result is one unbroken string.
            result = new String(Base64.encode(encode, Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String encrypt(String str) {
        // 定义公钥字符串
        String publicKeyString = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuoOMKpKwpcx/BEDrILmGFNFb0fJReSOe50gXA/2fkuR+0tJu/9Z2F8RowwFNrD9Ls0HXNSvJHIILS3DPKHBFcL0cp/u0RHSebdntaMqLmj/gQYtvDV8KLww6xuqbN0wHasU/ZBVThqwmA27J5CxRsTZE22GCqDR4CqRFeVOCLtyHbN+hbCnk68wS9newti0i9IvcQQZPEzqFdL3qm2Ge0rJEbKz0+GLfYYo15DbsluXbviA5uTovf8uufPhxq6LL9nFSYTbtPsg5cmpLmwqW9rXEW7NF0d1EBVPHjQvJrih5D+fIB7JOQb/1Xn9Muh2Ai3pawSEaRE0Whm5SpBowjQIDAQAB";
        return RsaEncryptor.encryptRsa(str, publicKeyString);
    }
}
