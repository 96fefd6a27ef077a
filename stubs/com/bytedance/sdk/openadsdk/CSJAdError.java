// Stand-in for the Pangle (CSJ) ad SDK's com.bytedance.sdk.openadsdk.CSJAdError: why an ad
// failed to load or render.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    public CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "CSJAdError{code=" + code + ", msg=" + msg + "}";
    }
}
