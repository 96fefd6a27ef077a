// Stand-in for the 7moor customer-service chat SDK's com.moor.imkf.utils.YKFUtils, which holds the
// application the SDK was started with. The SDK is never started here, so there is none.
package com.moor.imkf.utils;

import android.app.Application;

public class YKFUtils {
    private static final YKFUtils INSTANCE = new YKFUtils();

    public static YKFUtils getInstance() {
        return INSTANCE;
    }

    public Application getApplication() {
        return null;
    }
}
