// Stand-in for the NetEase Yidun one-click login SDK, com.netease.nis.quicklogin.QuickLogin.
// Carrier one-click login is not rebuilt: this machine has no SIM card and no carrier gateway, so
// prefetching the number and one-pass login both report an error.
package com.netease.nis.quicklogin;

import android.content.Context;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    /** checkNetWork result when no carrier network can be used. */
    private static final int NETWORK_UNKNOWN = 0;
    private static final String NO_CARRIER = "本机号码一键登录不可用：没有可用的运营商网络";

    private static final QuickLogin INSTANCE = new QuickLogin();

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: no carrier gateway is ever contacted. */
    public void init(Context context, String businessId) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        listener.onGetMobileNumberError("", NO_CARRIER);
    }

    /** The authorisation page this styles is never opened here. */
    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void onePass(QuickLoginTokenListener listener) {
        listener.onGetTokenError("", NO_CARRIER);
    }

    /** Which carrier (1 telecom, 2 mobile, 3 unicom) serves the data connection; none here. */
    public int checkNetWork(Context context) {
        return NETWORK_UNKNOWN;
    }

    /** Nothing is cached, as no prefetch ever succeeds. */
    public void clearScripCache(Context context) {
    }

    /** No authorisation page is ever opened, so there is none to close. */
    public void quitActivity() {
    }
}
