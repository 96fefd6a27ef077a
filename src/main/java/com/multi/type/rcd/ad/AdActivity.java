/*
 * Base activity that shows a throttled bottom banner and gates features behind a login and VIP
 * check. Static fields are shared by every subclass, so banner throttling is global. The class
 * name in showingAdClass marks which activity started a check, so only that class handles the
 * EventBus callbacks.
 */
package com.multi.type.rcd.ad;

import android.os.Bundle;
import android.view.ViewGroup;

import app.ads.AdHelper;
import app.ads.AdCloseEvent;
import app.ads.AdConfig;
import app.login.onepass.UserSession;

import com.multi.type.rcd.R;
import com.multi.type.rcd.base.BaseActivity;
import com.multi.type.rcd.loginAndVip.model.UserEvent;
import com.multi.type.rcd.util.FuncSwitchUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 带广告的基类
 */
public abstract class AdActivity extends BaseActivity {
    public static long adLoadTime;
    /**
     * Class name of the activity awaiting a check result; null once its ad close is handled.
     */
    public static String showingAdClass;
    public static long lastAdShowTime;


    //default 2min
    public static long adIntervalMillis = 120000;


    public AdActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        registerIfNeeded();

        ViewGroup adContainer = findViewById(R.id.ad_container);
        if (adContainer != null) {
            showAdBanner(adContainer);
        }
    }


    public final void showAdBanner(ViewGroup adContainer) {

        // Skips the banner when disabled, hidden, adCount is 5, or too recent: shown at 0 and
        // retried at 60000 ms gives 60000 < 120000, so nothing loads.
        if ((!AdConfig.bannerEnabled
                || AdConfig.bannerHidden
                || AdConfig.adCount == 5) ||
                (System.currentTimeMillis() - lastAdShowTime < adIntervalMillis)) {

            //不加载广告
            return;
        }

        // Set before the helper call, so the interval counts from this attempt even if loading
        // fails.
        lastAdShowTime = System.currentTimeMillis();

        AdHelper adBuilder = AdHelper.getInstance();
        adBuilder.withActivity(this);
        adBuilder.showBannerBottom(adContainer);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Matches by class name, so any instance of the same class reacts.
        if (getClass().getName().equals(showingAdClass)) {
            showingAdClass = null;
            onAdClosed();
        }
    }


    public void showAdForKey(String funcKey) {
        // Usable features skip the check and call back at once.
        if (FuncSwitchUtils.canUseFunc(funcKey)) {
            onAdClosed();
            return;
        }

        showingAdClass = getClass().getName();

        AdHelper adBuilder = AdHelper.getInstance();
        adBuilder.checkLoginAndVip(mActivity);
    }


    public void onAdClosed() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doUserEvent(UserEvent event) {
        // showingAdClass is not cleared here; a later close event still reaches onAdClosed.
        if (UserSession.getInstance().isLogin() && getClass().getName().equals(showingAdClass)) {
            onUserLoggedIn();
        }
    }

    public void onUserLoggedIn() {

    }


    public void requestVipStatusAndCheck() {
        FuncSwitchUtils.requestVipStatus();

        showingAdClass = getClass().getName();

        AdHelper adBuilder = AdHelper.getInstance();
        adBuilder.checkLoginAndVip(mActivity);
    }

}
