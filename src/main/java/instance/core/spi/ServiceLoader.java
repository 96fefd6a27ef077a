/*
 * Contract for supplying service descriptors and for running initialization, each given an Android
 * context.
 */
package instance.core.spi;

import android.content.Context;

import java.util.List;

public interface ServiceLoader {
    List<ServiceDescriptor> getServices(Context context);

    void initialize(Context context);
}
