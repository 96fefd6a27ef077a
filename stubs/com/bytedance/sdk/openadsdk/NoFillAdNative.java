// Part of the stand-in for the Pangle (CSJ) ad SDK: the ad loader behind TTAdManager.createAdNative.
// No ad server is reached, so every request is answered at once with "no ad".
package com.bytedance.sdk.openadsdk;

class NoFillAdNative implements TTAdNative {
    static final int NO_AD = 20001;

    @Override
    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        listener.onSplashLoadFail(new CSJAdError(NO_AD, noAd(adSlot)));
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        listener.onError(NO_AD, noAd(adSlot));
    }

    private static String noAd(AdSlot adSlot) {
        return "no ad for code id " + adSlot.getCodeId();
    }
}
