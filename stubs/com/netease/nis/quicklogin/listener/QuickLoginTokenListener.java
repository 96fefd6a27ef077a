// Stand-in for the NetEase Yidun one-click login SDK's token listener,
// com.netease.nis.quicklogin.listener.QuickLoginTokenListener.
package com.netease.nis.quicklogin.listener;

public interface QuickLoginTokenListener {
    void onGetTokenSuccess(String YDToken, String accessCode);

    void onGetTokenError(String YDToken, String msg);

    void onCancelGetToken();
}
