/*
 * Handshake data that can also take a body and named headers.
 */
package app.codeless.config.db;

public interface HandshakeRequest extends HandshakeData {
    void setContent(byte[] content);

    void putHeader(String name, String value);
}
