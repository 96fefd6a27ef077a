/*
 * Static entry points that pass initialization and instance lookup on to InstanceManager; each
 * instance exposes its Android context and the ConfigSource it was built from.
 */
package instance.core;

import android.content.Context;
import android.util.Log;

import instance.core.spi.internal.InstanceManager;

public abstract class AGConnectInstance {
    /**
     * Synchronized on the class, so concurrent initialize calls run one after another.
     */
    public static synchronized void initialize(Context context) {
        Log.i("AGConnectInstance", "AGConnectInstance#initialize");
        InstanceManager.initialize(context);
    }

    public static AGConnectInstance getInstance(ConfigSource configSource) {
        return InstanceManager.getInstance(configSource);
    }

    public static AGConnectInstance getDefaultInstance() {
        return InstanceManager.getDefaultInstance();
    }

    public abstract Context getContext();

    public abstract ConfigSource getConfigSource();
}
