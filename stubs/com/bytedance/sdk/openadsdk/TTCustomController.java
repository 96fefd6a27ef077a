// Stand-in for the Pangle (CSJ) ad SDK's com.bytedance.sdk.openadsdk.TTCustomController: the
// app overrides these to refuse the SDK access to device data.
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean isCanUseWriteExternal() {
        return true;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean alist() {
        return true;
    }
}
