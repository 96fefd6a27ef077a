/*
 * Collects an app id, a region, a config stream, property overrides and service descriptors, and
 * hands them all to ConfigSourceImpl when build is called.
 */
package instance.core;

import android.content.Context;

import instance.core.config.internal.ConfigSourceImpl;
import instance.core.spi.ServiceDescriptor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigBuilder {
    public String appId;
    public InputStream configStream;
    public Region region;
    public final Map<String, String> overrides;
    public final List<ServiceDescriptor> serviceDescriptors;

    /**
     * Region starts as UNSPECIFIED and both collections start empty; callers fill them through the
     * public fields, since only the stream has a setter.
     */
    public ConfigBuilder() {
        this.overrides = new HashMap<>();
        this.serviceDescriptors = new ArrayList();
        this.region = Region.UNSPECIFIED;
    }

    public ConfigBuilder setConfigStream(InputStream inputStream) {
        this.configStream = inputStream;
        return this;
    }

    /**
     * Fields are read at call time, and a stream that was never set is passed on as null.
     */
    public ConfigSource build(Context context) {
        return new ConfigSourceImpl(context, this.appId, this.region, this.configStream, this.overrides, this.serviceDescriptors, null);
    }
}
