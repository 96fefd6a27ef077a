/*
 * Builds a HelperService from the stored ContextSource and returns null instead of throwing if
 * construction fails.
 */
package app.codeless.config.db;

public class SafeCreator {

    public final ContextSource contextSource;

    public SafeCreator(ContextSource contextSource) {
        this.contextSource = contextSource;
    }

    public HelperService createSafely() {
        try {
            return new HelperService(contextSource);
        } catch (Throwable ignore) {
            return null;
        }
    }
}
