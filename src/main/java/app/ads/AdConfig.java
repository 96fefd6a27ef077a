package app.ads;

import android.content.Context;

import com.multi.type.rcd.App;
import com.multi.type.rcd.R;

public class AdConfig {
    public static String appId = "YOUR_APP_ID";
    public static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
    public static String bannerCodeId = "YOUR_BANNER_CODE_ID";

    public static boolean bannerEnabled = true;
    public static boolean bannerHidden;
    public static boolean splashEnabled = true;

    public static int adCount = 1;

    /**
     * Returns the value held in bannerCodeId, so setBannerCodeId is what changes the code id used
     * for banner slots.
     */
    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    /**
     * Returns the value held in appId. buildAdConfig passes it to the SDK as the app id, so set it
     * through setAppId before initSdk.
     */
    public static String getSdkAppId() {
        return appId;
    }

    /**
     * Reads the channel string resource, so App.getInstance() must already be available.
     */
    public static boolean isHuawei() {
        Context c = App.getInstance();
        return "huawei".equals(c.getString(R.string.channel));
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void setInterstitialCodeId(String codeId) {
        interstitialCodeId = codeId;
    }

    public static void setBannerCodeId(String codeId) {
        bannerCodeId = codeId;
    }

    public static void setVideoCodeId(String codeId) {
    }
    public static void setNativeCodeId(String codeId) {
    }

    public static String getInterstitialCodeId() { return interstitialCodeId; }

}
