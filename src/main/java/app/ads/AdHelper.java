/*
 * Loads a bottom banner express ad into a caller's container, and sends users through the login or
 * VIP screens before an ad-gated feature. A weakly held shared instance creates its ad loader only
 * once the ad SDK reports ready. Callers set the activity with withActivity before calling
 * showBannerBottom. When the login and VIP check finishes without opening a screen, an
 * AdCloseEvent is posted on the default EventBus for listeners such as BaseAdFragment.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.login.onepass.UserSession;
import app.util.VipConfigHolder;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.multi.type.rcd.App;
import com.multi.type.rcd.loginAndVip.model.VipConfigModel;
import com.multi.type.rcd.loginAndVip.ui.LoginIndexActivity;
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity;
import com.multi.type.rcd.loginAndVip.ui.VipPayActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 广告加载辅助类
 */
public class AdHelper {
    /**
     * Shared by every caller of the instance: withActivity overwrites it, and both
     * showBannerBottom and the dislike dialog read whatever value it holds at that moment.
     */
    public Activity activity = null;
    /**
     * Held weakly so the instance can be garbage collected, after which getInstance builds a fresh
     * one.
     */
    public static WeakReference<AdHelper> ref = new WeakReference<AdHelper>(null);

    /** 广告加载核心对象 */
    public TTAdNative adNative = null;

    /**
     * adNative stays null if the SDK is not ready yet, and getInstance tries to create it again on
     * a later call.
     */
    public AdHelper() {
        if (AdSdkManager.isAdSdkReady()) {
            adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        }
    }

    /**
     * 获取客户端全局单例
     *
     * @return 单例
     */
    public static AdHelper getInstance() {
        AdHelper i = ref.get();
        if (i == null) {
            i = new AdHelper();
            ref = new WeakReference<AdHelper>(i);
        }
        // Covers an instance built before the SDK finished starting, so a later call picks up the
        // loader once the SDK is ready.
        if (i.adNative == null && AdSdkManager.isAdSdkReady()) {
            i.adNative = AdSdkManager.getAdManager().createAdNative(App.getInstance());
        }
        return i;
    }

    public final void postCloseEvent() {
        EventBus.getDefault().post(new AdCloseEvent());
    }
    public AdHelper withActivity(Activity act) {
        activity = act;
        return this;
    }

    public void showBannerBottom(ViewGroup container) {
        if (!AdConfig.bannerEnabled || AdConfig.bannerHidden) {
            return;
        }

        // Without a loader or a live activity there is nothing to load into, so the request is
        // dropped silently.
        if (adNative == null || activity == null || activity.isFinishing()) {
            return;
        }

        // The ad width equals the screen width in dp, for example 1080 px at density 3 gives
        // 360.5; the height is passed as 0.
        float imageViewSizeDp = ScreenUtils.getScreenWidthDp(activity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(imageViewSizeDp, 0)
                .build();

        // Loading is asynchronous, and the container is filled only after the ad renders
        // successfully.
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // Load errors are only logged, so the container keeps whatever it already held.
                Log.d("广告TAG","showBannerBottom code=="+code + ", message = "+message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null)
                    return;

                TTNativeExpressAd  ad = ads.get(0);
                // 15*1000 sets a slide interval of 15000 ms for the banner.
                ad.setSlideIntervalTime(15*1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {}

                    @Override
                    public void onAdShow(View view, int type) {}

                    @Override
                    public void onRenderFail(View view, String msg, int code) {}

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // 渲染成功，展示广告
                        View v = ad.getExpressAdView();
                        // 替换容器中的内容为广告View
                        if (v != null && container != null) {
                            // Clearing the container first leaves only this banner in it, even if
                            // an earlier banner was added.
                            container.removeAllViews();
                            container.addView(v);
                        }
                    }
                });
                // The dislike dialog uses the helper's activity as it is when the ad loads, which
                // a later withActivity call may already have changed.
                ad.setDislikeCallback(AdHelper.getActivity(AdHelper.this), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing any dislike option removes the banner from the container.
                        container.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onShow() {
                    }
                });
                // Rendering is started only after both listeners are attached, so onRenderSuccess
                // and the dislike choices reach them.
                ad.render();
            }


        });

    }

    /**
     * Static accessor that the anonymous listener uses to read the helper's current activity
     * field.
     */
    public static Activity getActivity( AdHelper adHelper) {
        return adHelper.activity;
    }

    /**
     * 检查登录状态，以及决定显示会员购买界面，还是VIP中心界面
     *
     * @param ctx 使用界面对象作为Context
     */
    public void checkLoginAndVip(Context ctx) {
        // A null context cannot open any screen, so the flow is treated as finished at once.
        if (ctx == null) {
            postCloseEvent();
            return;
        }

        if (!UserSession.getInstance().isLogin()) { // 未登录
            // The login screen opens, and no close event is posted here, so the waiting fragment
            // stays pending.
            LoginIndexActivity.start(ctx);
        } else { // 已登录

            if (UserSession.getInstance().isVip()) { // 已是VIP
                // A VIP user needs no prompt, so listeners are told at once that the flow is done.
                postCloseEvent();
            } else { // 尚未是VIP
                VipConfigModel vipConfigModel = VipConfigHolder.getVipConfig();
                // 默认打开VIP购买界面，当仅数据异常或后台指定显示VIP中心时显示VIP中心
                if (vipConfigModel == null  || vipConfigModel.getObj().isEmpty() || vipConfigModel.getIsOpen() == 0) {
                    // The VIP center opens when no config is cached, its obj list is empty or
                    // isOpen is 0; otherwise the pay screen opens.
                    VipCenterActivity.start(ctx);
                } else {
                    VipPayActivity.launch(ctx);
                }
            }
        }
    }
}
