/*
 * Gates a fragment action behind an ad or VIP membership. openAdOrVip either starts the ad flow
 * through AdHelper, storing this fragment's class name in AdActivity.showingAdClass, or decides
 * directly from VIP status. When the ad closes, the AdCloseEvent delivered over EventBus reaches
 * adClose, which calls the onAdPassed hook.
 */
package com.multi.type.rcd.ad;

import android.os.Bundle;

import androidx.annotation.Nullable;

import app.ads.AdCloseEvent;
import app.ads.AdConfig;
import app.ads.AdHelper;
import app.login.onepass.UserSession;

import com.multi.type.rcd.base.BaseFragment;
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdFragment extends BaseFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // adClose only receives events after this registration; BaseFragment.onDestroy
        // unregisters.
        registerEventBus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        // Every registered fragment receives the event, but only the class that started the ad
        // reacts. Clearing the marker stops a later close event from passing it again.
        if (getClass().getName().equals(AdActivity.showingAdClass)) {
            AdActivity.showingAdClass = null;
            onAdPassed();
        }
    }

    protected void openAdOrVip() {
        if (AdConfig.bannerEnabled && !AdConfig.bannerHidden) {
            // remember which fragment waits for the ad to close
            AdActivity.showingAdClass = getClass().getName();
            AdHelper adManager = AdHelper.getInstance();
            adManager.withActivity(getActivity());
            adManager.checkLoginAndVip(getActivity());
        } else {
            if (UserSession.getInstance().isVip()) {
                onAdPassed();
            } else {
                VipCenterActivity.start(hostContext);
            }
        }
    }

    protected void onAdPassed() {}

}
