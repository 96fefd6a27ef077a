/*
 * Static map shared across the process, from a service name to a Provider that turns a
 * ConfigSource into a string.
 */
package instance.core;

import java.util.HashMap;
import java.util.Map;

public final class ServiceRegistry {

    public static final Map<String, Provider> providers = new HashMap<>();

    public interface Provider {
        String create(ConfigSource sourceProvider);
    }

    public static void register(String serviceName, Provider serviceCreator) {
        // Registering a name again replaces the earlier provider.
        providers.put(serviceName, serviceCreator);
    }

    /**
     * Returns the live map itself, so changes made through it alter the registry.
     */
    public static Map<String, Provider> getProviders() {
        return providers;
    }
}
