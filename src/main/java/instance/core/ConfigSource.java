/*
 * Read-only view of app configuration: property lookup, app id, context and region.
 */
package instance.core;

import android.content.Context;

public interface ConfigSource {

    String getProperty(String key);

    String getAppId();

    Context getContext();

    Region getRegion();
}
