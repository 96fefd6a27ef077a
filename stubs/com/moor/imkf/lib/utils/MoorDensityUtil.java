// Stand-in for the 7moor customer-service chat SDK's com.moor.imkf.lib.utils.MoorDensityUtil.
package com.moor.imkf.lib.utils;

import android.content.res.Resources;

public class MoorDensityUtil {

    public static int dp2px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
