package app.id.sdk;

public class IdReporter {
    public IdReporter() {
    }
    public void reportCode(int code) {
        // This method always throws a NullPointerException, so callers never return from it
        // normally.
        throw null;
    }
}
