// Stand-in for the Pangle (CSJ) ad SDK's com.bytedance.sdk.openadsdk.TTAdConfig: holds the settings
// the app passes to TTAdSdk.init.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    String appId;
    String data;
    int[] directDownloadNetworkType = new int[0];
    boolean allowShowNotify;
    boolean debug;
    boolean supportMultiProcess;
    TTCustomController customController;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        /** Network types on which downloads may start without asking; none given means none. */
        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
