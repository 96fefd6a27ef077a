// Stand-in for com.sdk.Unicorn.base.module.manager.SDKManager, the China Unicom gateway SDK
// bundled in the NetEase one-click login SDK. No carrier connection is ever opened here, so
// there is nothing to release.
package com.sdk.Unicorn.base.module.manager;

import android.content.Context;

public class SDKManager {

    public static void releaseConnect(Context context) {
    }
}
