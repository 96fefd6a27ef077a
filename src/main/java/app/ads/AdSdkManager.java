/*
 * Initializes and starts the ad SDK, and stores the user's choice about personalized ads. initSdk
 * builds the SDK config once and then always runs startSdkWithCallback, which reports success
 * immediately if the SDK is already ready. The personalized-ads flag is kept in the ADNotice
 * shared preferences under isOpen and defaults to true. buildAdConfig reads it at init, while
 * updatePersonalAdsSetting writes it and pushes it to the running SDK. isAdSdkReady requires both
 * a successful init here and SDK readiness.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.multi.type.rcd.App;
import com.multi.type.rcd.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkManager {
    /**
     * Set only from the result of TTAdSdk.init, so a failed init is tried again on the next
     * initSdk call.
     */
    public static boolean initialized = false;
    /**
     * True only when the channel resource is vivo, xiaomi or baidu; it reads App.getInstance, so
     * the application object must already exist.
     */
    public static Boolean isPrivacyRestrictedChannel() {
        Context context = App.getInstance();
        String channel = context.getString(R.string.channel);
        return "vivo".equals(channel) ||
                "xiaomi".equals(channel) ||
                "baidu".equals(channel);
    }

    public static void initSdk(TTAdSdk.Callback sdkCallback) {
        if (!initialized) {
            TTAdConfig config = buildAdConfig();
            initialized = TTAdSdk.init(App.getInstance(), config);
        }
        // Runs even when init returned false, so the callback still receives start's success or
        // failure.
        startSdkWithCallback(sdkCallback);
    }

    /**
     * Builds a one-element JSON array; for example, true gives
     * [{"name":"personal_ads_type","value":"1"}], and an empty string is returned if building the
     * JSON throws.
     */
    public static String buildPersonalAdsJson(boolean enabled) {
        String value = enabled ? "1" : "0";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", value);
            jsonArray.put(jsonObject);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void initSdkSafely(TTAdSdk.Callback sdkCallback) {
        initSdk(sdkCallback);
    }

    public static void updatePersonalAdsSetting(boolean enabled) {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("ADNotice", Activity.MODE_PRIVATE);
        // apply writes to disk asynchronously, but reads made later in this process already see
        // the new value.
        sharedPreferences.edit().putBoolean("isOpen", enabled).apply();

        TTAdConfig adConfig = new TTAdConfig.Builder()
                .data(buildPersonalAdsJson(enabled))
                .build();
        // Only the data field is sent, which updates the running SDK without calling init again.
        TTAdSdk.updateAdConfig(adConfig);
    }

    public static TTAdConfig buildAdConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getSdkAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsJson(isPersonalAdsEnabled()))
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .supportMultiProcess(false) //是否支持多进程，true支持
                .customController(new TTCustomController() {
                    // This override and the three below all return false, so the SDK is refused
                    // phone state, external storage writes, the Android ID and alist.
                    @Override
                    public boolean isCanUsePhoneState() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                       return false;
                   }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean alist() {
                        return false;
                    }
                })
                .build();
    }
    public static TTAdManager getAdManager(){return TTAdSdk.getAdManager();}

    public static boolean isPersonalAdsEnabled() {
        SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("ADNotice", Activity.MODE_PRIVATE);
        // Defaults to true when the user has never made a choice.
        return sharedPreferences.getBoolean("isOpen", true);
    }

    public static boolean isAdSdkReady() {
        // Both checks are needed, because SDK readiness alone does not show that init ran in this
        // class.
        return initialized && TTAdSdk.isSdkReady();
    }

    public static void startSdkWithCallback(final TTAdSdk.Callback sdkCallback) {
        // If the SDK is already ready, success is reported synchronously on the calling thread and
        // start is skipped.
        if (TTAdSdk.isSdkReady()) {
            if (sdkCallback != null) {
                sdkCallback.success();
            }
            return;
        }

        // A null callback is accepted, and the result is then simply dropped.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                if (sdkCallback != null) {
                    sdkCallback.success();
                }
            }

            @Override
            public void fail(int code, String msg) {
                if (sdkCallback != null) {
                    sdkCallback.fail(code, msg);
                }
            }
        });
    }
}
