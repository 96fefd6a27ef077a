package app.id.sdk.api;

/**
 * Callback for the result of an id request; both methods receive an integer result code.
 */
public interface IdListener {
    public void onResult(int resultCode);
    public void onFailure(int resultCode);
}
