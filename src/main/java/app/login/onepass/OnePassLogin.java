/*
 * Wraps the NetEase QuickLogin one-tap mobile login as one shared instance reached through
 * getInstance. prefetch sets up the SDK on first use. It then either republishes a recent
 * successful result or asks the SDK for the masked number, and puts the outcome into modelData for
 * observers. startOnePassLogin does nothing until prefetch has created quickLogin; after that it
 * builds the authorisation page UI and passes the caller's token listener to the SDK. reset clears
 * the SDK cache and the published model, so the next prefetch queries again.
 */
package app.login.onepass;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.multi.type.rcd.App;
import com.multi.type.rcd.R;
import com.multi.type.rcd.loginAndVip.model.MobileLoginModel;
import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

/**
 * 一键登录模块
 */
public class OnePassLogin {

    public QuickLogin quickLogin;
    /**
     * Set only on a successful prefetch, in epoch milliseconds; 0 means no success yet.
     */
    public long prefetchTime = 0;
    /**
     * Holds the latest prefetch outcome, success or failure, and is the cache that prefetch checks
     * before querying.
     */
    public MobileLoginModel loginModel;
    /**
     * setValue is called on it directly, so prefetch and reset must run on the main thread, as
     * LiveData requires.
     */
    public final MutableLiveData<MobileLoginModel> modelData = new MutableLiveData<>();

    public static OnePassLogin getInstance() {
        return Holder.getInstance();
    }

    /**
     * 预取号
     */
    public void prefetch() {
        Context context = App.getInstance();
        if (quickLogin == null) {
            quickLogin = QuickLogin.getInstance();
            quickLogin.init(context, "YOUR_QUICKLOGIN_BUSINESS_ID");
        }
        // 判断是否有预取号结果，以及两次预取号时间间隔是否小于 110 秒，如果没超过 110 秒直接返回预取号结果
        if (loginModel != null && loginModel.isPrefetchResult() &&
                (System.currentTimeMillis() - prefetchTime) <= 110 * 1000) {
            // Example: a success at time t reused at t+100 s gives 100000 <= 110000, so it is
            // republished; at t+120 s the SDK is queried again.
            modelData.setValue(loginModel);
        } else {
            quickLogin.prefetchMobileNumber(new QuickLoginPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    prefetchTime = System.currentTimeMillis();
                    loginModel = new MobileLoginModel();
                    loginModel.setToken(YDToken);
                    loginModel.setMobile(mobileNumber);
                    loginModel.setPrefetchResult(true);
                    modelData.setValue(loginModel);
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    // prefetchTime is not touched here, and the false flag means the next prefetch
                    // always queries again.
                    loginModel = new MobileLoginModel();
                    loginModel.setMsg(msg);
                    loginModel.setToken(YDToken);
                    loginModel.setPrefetchResult(false);
                    modelData.setValue(loginModel);
                }
            });
        }
    }

    /**
     * Observers get null, and getPrefetchedModel returns null until the next prefetch publishes.
     */
    public void reset() {
        if (quickLogin != null) {
            quickLogin.clearScripCache(App.getInstance());
        }
        loginModel = null;
        modelData.setValue(null);
    }

    /**
     * If prefetch never ran, the listener is never called.
     */
    public void startOnePassLogin(QuickLoginTokenListener listener) {
        if (quickLogin == null) {
            return;
        }
        UnifyUiConfig.Builder uiBuilder = new UnifyUiConfig.Builder();
        uiBuilder.setStatusBarColor(Color.WHITE).setStatusBarDarkColor(true);
        int navHeight = 50;
        uiBuilder.setNavigationHeight(navHeight)
                .setNavigationIconDrawable(ContextCompat.getDrawable(App.getInstance(), R.mipmap.icon_back))
                .setNavigationTitle("本机号码授权登录")
                .setNavigationTitleColor(Color.BLACK);

        int iconWidth = 77;
        int iconHeight = 77;
        int iconTopMargin = 20;
        uiBuilder.setLogoIconDrawable(ContextCompat.getDrawable(App.getInstance(), R.mipmap.icon_logo))
                .setLogoWidth(iconWidth)
                .setLogoHeight(iconHeight)
                .setLogoTopYOffset(iconTopMargin);
        uiBuilder.setMaskNumberColor(Color.BLACK).setMaskNumberSize(16);
        uiBuilder.setSloganDpSize(14).setSloganColor(Color.GRAY);
        uiBuilder.setLoginBtnText("授权登录")
                .setLoginBtnWidth(275)
                .setLoginBtnHeight(40)
                .setLoginBtnTextSize(14)
                .setLoginBtnTextColor(Color.WHITE)
                .setLoginBtnBackgroundRes("login_btn");
        uiBuilder.setPrivacyTextColor(Color.parseColor("#888888"))
                .setPrivacyProtocolColor(ContextCompat.getColor(App.getInstance(), R.color.yellow))
                .setPrivacySize(11)
                .setPrivacyBottomYOffset(55)
                .setCheckedImageDrawable(ContextCompat.getDrawable(App.getInstance(), R.mipmap.icon_check))
                .setUnCheckedImageDrawable(ContextCompat.getDrawable(App.getInstance(), R.mipmap.icon_uncheck))
                .setPrivacyState(false);
        // The config is applied before onePass so the page that opens uses it.
        quickLogin.setUnifyUiConfig(uiBuilder.build(App.getInstance()));
        quickLogin.onePass(listener);
    }

    /**
     * This may be a failed result (isPrefetchResult false) or null after reset, so callers must
     * check both.
     */
    public MobileLoginModel getPrefetchedModel() {
        return modelData.getValue();
    }

    public String getAuthServiceProvider() {
        int type;
        if (quickLogin == null) {
            return "";
        }
        // Codes 1 to 3 map to the matching carrier's attribution text; any other code gives the
        // same empty string as an SDK that was never set up.
        type = quickLogin.checkNetWork(App.getInstance());
        switch (type) {
            case 1:
                return "认证服务由中国电信提供";
            case 2:
                return "认证服务由中国移动提供";
            case 3:
                return "认证服务由中国联通提供";
            default:
                break;
        }
        return "";
    }

    public void quitAuthPage() {
        if (quickLogin != null) {
            quickLogin.quitActivity();
        }
    }

    public MutableLiveData<MobileLoginModel> getModelLiveData() {
        return modelData;
    }

    /**
     * The instance is created once, when Holder is first initialised by the first getInstance
     * call.
     */
    public static class Holder {
        public static final OnePassLogin instance = new OnePassLogin();

        public static OnePassLogin getInstance() {
            return instance;
        }
    }


}
