// Stand-in for the Pangle (CSJ) ad SDK entry point, com.bytedance.sdk.openadsdk.TTAdSdk. The ad
// service is not rebuilt: the SDK initialises and starts, but no ad is ever served.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static TTAdConfig config;
    private static TTAdManager adManager;
    private static volatile boolean ready;

    private TTAdSdk() {
    }

    public static synchronized boolean init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        if (adManager == null) {
            adManager = ctx -> new NoFillAdNative();
        }
        return true;
    }

    /** Reports success once init has run; nothing else is needed to start, as no ad server is used. */
    public static void start(Callback callback) {
        if (adManager == null) {
            callback.fail(4000, "TTAdSdk.init has not been called");
            return;
        }
        ready = true;
        callback.success();
    }

    public static boolean isSdkReady() {
        return ready;
    }

    /** Only the data field of a running config is replaced, as the SDK does for its update call. */
    public static synchronized void updateAdConfig(TTAdConfig adConfig) {
        if (config != null && adConfig != null) {
            config.data = adConfig.data;
        }
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
