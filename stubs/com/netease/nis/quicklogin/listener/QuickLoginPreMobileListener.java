// Stand-in for the NetEase Yidun one-click login SDK's prefetch listener,
// com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginPreMobileListener {
    void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

    void onGetMobileNumberError(String YDToken, String msg);
}
