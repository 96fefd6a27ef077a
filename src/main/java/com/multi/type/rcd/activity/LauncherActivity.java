/*
 * Runs the splash screen that decides whether an ad is shown before MainActivity opens. init
 * resets session and ad timers, then either fetches ad configuration from the server (with
 * retries) or goes straight to a delayed SDK start. The server reply fills static AdConfig fields,
 * which scheduleAdInit and initAdSdk read to choose between loadSplashAd and goToMain. The SDK
 * failure, ad load or render failure, and ad close callbacks all end in goToMain, which starts
 * analytics, opens MainActivity and finishes this screen without an animation.
 */
package com.multi.type.rcd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.ads.AdConfig;
import app.ads.AdSdkManager;
import app.ads.ScreenUtils;
import app.sdk.core.common.login.OnePassSdk;
import app.login.onepass.UserSession;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.multi.type.rcd.App;
import com.multi.type.rcd.R;
import com.multi.type.rcd.ad.AdActivity;
import com.multi.type.rcd.base.BaseActivity;
import com.multi.type.rcd.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.DisposableObserver;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {
    /**
     * Counts fetchAdConfig attempts, starting at 1, and onError retries while it is at most 2.
     * Traced: a failure at 1 makes it 2, a failure at 2 makes it 3, and a failure at 3 falls back
     * to scheduleSplashAdInit, so the request runs up to three times.
     */
    public int retryCount = 1;
    /**
     * Bound by the generated view binding, shown only once a splash ad has rendered, and emptied
     * in onDestroy.
     */
    @BindView(R.id.mSplashContainer)
    @SuppressLint("NonConstantResourceId")
    public FrameLayout mSplashContainer;

    @Override
    public int getLayoutId() {
        return R.layout.act_splash;
    }

    /**
     * Called only from goToMain, so analytics start after fetchAdConfig may have replaced
     * OnePassSdk.umengId with the server's key.
     */
    public final void initUmeng() {
        UMConfigure.init(
                this,
                OnePassSdk.umengId,                       // App key
                getString(R.string.channel_name), // 渠道名
                UMConfigure.DEVICE_TYPE_PHONE,
                ""
        );

        // 页面统计
        MobclickAgent.setPageCollectionMode(
                MobclickAgent.PageMode.AUTO
        );
    }

    public final void fetchAdConfig() {
        // The package name sent is this package, a dot and the channel string, so each channel
        // build asks for its own ad IDs. RxLife.toMain delivers the callbacks on the main thread,
        // tied to this activity's lifecycle.
        RxHttp.postForm("api/queryAdIdByPackage")
                .add("packageName", "com.multi.type.rcd." + App.getInstance().getString(R.string.channel_name))
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onError(Throwable e) {
                        if (retryCount > 2) {
                            scheduleSplashAdInit();
                        } else {
                            retryCount++;
                            fetchAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        System.out.println(adConfigModel);

                        // Only a reply with code 200 and status 1 loads ad IDs. Any other reply
                        // keeps the earlier AdConfig values and sets only bannerHidden from
                        // closeAd.
                        if (200 == adConfigModel.getCode() && 1 == adConfigModel.getStatus()) {
                            AdConfig.setAppId(adConfigModel.getAdAppId());
                            // loadSplashAd reads getInterstitialCodeId, so the splash code ID
                            // stored here is the one the splash slot uses.
                            AdConfig.setInterstitialCodeId(adConfigModel.getSplashCodeId());
                            AdConfig.setVideoCodeId(adConfigModel.getVideoCodeId());
                            AdConfig.setNativeCodeId(adConfigModel.getDialogCodeId());
                            AdConfig.setBannerCodeId(adConfigModel.getBannerCodeId());
                            // bannerHidden becomes true when this channel's server field equals
                            // "3.4.3", ignoring case. A channel name not listed leaves
                            // bannerHidden as it was.
                            switch (App.getInstance().getString(R.string.channel_name)) {
                                case "three":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getThree());
                                    break;
                                case "oppo":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getOppo());
                                    break;
                                case "huawei":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getHuawei());
                                    break;
                                case "vivo":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getVivo());
                                    break;
                                case "honor":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getHonor());
                                    break;
                                case "xiaomi":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getXiaomi());
                                    break;
                                case "baidu":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getBaidu());
                                    break;
                                case "tecent":
                                    AdConfig.bannerHidden = "3.4.3".equalsIgnoreCase(adConfigModel.getTencent());
                                    break;
                            }
                            // A closeAd of 1 hides ads whatever the channel check decided, which
                            // makes initAdSdk skip the splash.
                            if (adConfigModel.getCloseAd() == 1) {
                                AdConfig.bannerHidden = true;
                            }
                            AdConfig.adCount = adConfigModel.getVacationNormal();
                            AdConfig.adCount = adConfigModel.getAdGeneralMode();
                            AdConfig.splashEnabled = adConfigModel.getIsShowSplashAd() != 1;
                            // The server key replaces the current Umeng key only when it is longer
                            // than 5 characters, so a null or short value keeps the existing key.
                            if (adConfigModel.getUmengId() != null && adConfigModel.getUmengId().length() > 5) {
                                OnePassSdk.umengId = adConfigModel.getUmengId();
                            }
                        } else {
                            AdConfig.bannerHidden = (1 == adConfigModel.getCloseAd());
                        }
                        // Reached in both branches, so the flow goes on to SDK start whatever the
                        // reply said.
                        scheduleSplashAdInit();
                    }
                });
    }

    /**
     * needSplash is true when reached through fetchAdConfig and false on init's fallback path.
     */
    private void initAdSdk(boolean needSplash) {
        Log.i("广告TAG", "开始初始化");
        AdSdkManager.initSdkSafely(new TTAdSdk.Callback() {

            @Override
            public void fail(int i, String s) {
                Log.i("广告TAG", "初始化失败");
                // A failed start hides ads, and runOnUiThread makes sure navigation happens on the
                // main thread.
                AdConfig.bannerHidden = true;
                runOnUiThread(() -> goToMain());
            }

            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
                runOnUiThread(() -> {
                    // All three must hold. For example, closeAd of 1 or an empty splash code ID
                    // sets bannerHidden, so this goes straight to MainActivity.
                    if (AdConfig.splashEnabled && needSplash && !AdConfig.bannerHidden) {
                        loadSplashAd();
                    } else {
                        goToMain();
                    }
                });
            }
        });


    }

    public final void loadSplashAd() {
        if (!AdSdkManager.isAdSdkReady()) {
            return; // SDK 未就绪时不加载开屏
        }

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = this.getWindowManager();
        wm.getDefaultDisplay().getRealMetrics(dm);
        // The pixel size feeds setImageAcceptedSize and the dp size feeds
        // setExpressViewAcceptedSize. The height is converted with pxToDp, so both sizes cover the
        // full screen.
        int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getFullScreenHeight(this);
        float widthDp = ScreenUtils.getScreenWidthDp(this);
        float heightDp = ScreenUtils.pxToDp(this, height);


        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getInterstitialCodeId())
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setImageAcceptedSize(width, height)
                .build();
        // The last argument, 3000, is the load timeout in milliseconds given to the SDK.
        AdSdkManager.getAdManager().createAdNative(this).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            // Nothing happens on load; the ad is shown only in onSplashRenderSuccess.
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                goToMain();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (csjSplashAd == null) {
                    return;
                }
                // The container is made visible before the SDK draws the ad into it.
                mSplashContainer.setVisibility(View.VISIBLE);
                csjSplashAd.showSplashView(mSplashContainer);
                csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdShow");

                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                        // Any close type passed in i leads to MainActivity.
                        goToMain();
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                goToMain();
            }
        }, 3000);
    }

    /**
     * The shared exit for every outcome that navigates: start analytics, open MainActivity, then
     * finish.
     */
    public final void goToMain() {
        initUmeng();
        startActivity(new Intent(mContext, MainActivity.class));
        this.finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation, so the switch to MainActivity, and the early
        // exit in init, show no transition.
        this.overridePendingTransition(0, 0);
    }

    public final void scheduleSplashAdInit() {
        scheduleAdInit(true);
    }

    public final void scheduleAdInit(boolean needSplash) {
        // 保底：无开屏 ID 直接跳过广告
        if (TextUtils.isEmpty(AdConfig.getInterstitialCodeId())) {
            // With bannerHidden true, initAdSdk's success callback goes straight to goToMain
            // instead of loading a splash.
            AdConfig.bannerHidden = true;
        }

        // Posting to the main looper means initAdSdk starts on the main thread.
        new Handler(getMainLooper()).postDelayed(() -> {
            initAdSdk(needSplash);
        }, 500); // 延迟 500ms 初始化广告 SDK
    }

    @Override
    public void init() {
        // 被带到前台时直接结束
        if ((getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Returning right after finish keeps any of the setup below from running for an intent
            // that only brings the task to the front.
            finish();
            return;
        }
        // Each pass through init marks the session as logged out.
        UserSession.getInstance().setLoggedIn(false);
        //初始化广告load 首次请求广告时间为0
        AdActivity.adLoadTime = 0;
        //初始化广告show 初始化上次广告的展示时间为0
        AdActivity.lastAdShowTime = 0;
        // OnePass starts here only when its pending flag is set.
        if (OnePassSdk.pendingInit) {
            OnePassSdk.initOnePass();
        }
        // bannerEnabled chooses between fetching the config, which allows a splash, and a delayed
        // SDK start with needSplash false.
        if (AdConfig.bannerEnabled) {
            fetchAdConfig();  // 内部再 scheduleSplashAdInit()，即 needSplash=true
        } else {
            scheduleAdInit(false); // 保底路径也延后
        }

    }

    @Override
    public void onDestroy() {
        // The null check guards against binding that never happened. Clearing the children drops
        // the ad views before super.onDestroy runs.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
