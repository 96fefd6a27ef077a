/*
 * Contract for producing a signature string from a path and key.
 */
package app.sdk.upload.uploader;

public interface Signer {
    String sign(String path, byte[] key);
}
