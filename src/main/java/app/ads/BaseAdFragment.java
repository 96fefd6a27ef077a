/*
 * Dialog fragment base that gates features behind the login and VIP flow and learns through
 * EventBus when that flow ends. Before AdHelper runs, the fragment's class name is written to
 * AdActivity.showingAdClass. adClose calls onAdDismissed only while that name still matches, then
 * clears it.
 */
package app.ads;

import android.os.Bundle;

import app.module.core.base.BaseDialogFragment;

import com.multi.type.rcd.ad.AdActivity;
import com.multi.type.rcd.util.FuncSwitchUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广告代理基类
 */
public abstract class BaseAdFragment extends BaseDialogFragment {

    /**
     * 检查功能可用性，启动广告显示。
     * @param qauFuncKey 功能名
     */
    public void showAdIfEnabled(String qauFuncKey) {
        // When the function is already allowed, the flow is skipped and dismissal runs at once.
        if (FuncSwitchUtils.canUseFunc(qauFuncKey)) {
            onAdDismissed();
            return;
        }

        AdActivity.showingAdClass = this.getClass().getName();
        AdHelper.getInstance().checkLoginAndVip(mActivity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent e) {
        String clsName = this.getClass().getName();
        // Matching by class name makes fragments of other classes ignore this close event.
        if (clsName.equals(AdActivity.showingAdClass)) {
            AdActivity.showingAdClass = null;
            onAdDismissed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registering here lets adClose receive AdCloseEvent.
        registerBus();
    }

    /**
     * 请求会员状态，并检查登录状态、会员状态。
     */
    public void showAdOnStart() {
        // Unlike showAdIfEnabled, no function check happens before the flow starts.
        FuncSwitchUtils.requestVipStatus();

        AdActivity.showingAdClass = this.getClass().getName();
        AdHelper.getInstance().checkLoginAndVip(mActivity);
    }

    public void onAdDismissed() {

    }
}
