package app.id.sdk.api;

/**
 * Source of the OAID string along with status and version codes.
 */
public interface IdProvider {
    public String getOaid();

    public int getStatusCode();

    public int getVersionCode();
}
