// Stand-in for the 7moor customer-service chat SDK's com.m7.imkfsdk.KfStartHelper, which opens the
// chat screen. The chat service is not rebuilt: no chat ever starts here.
package com.m7.imkfsdk;

import android.util.Log;

import com.moor.imkf.listener.IMoorImageLoader;

public class KfStartHelper {
    private static final KfStartHelper INSTANCE = new KfStartHelper();

    public static KfStartHelper getInstance() {
        return INSTANCE;
    }

    /** The chat screen that would load images through it never opens here. */
    public void setImageLoader(IMoorImageLoader loader) {
    }

    /** The chat would open for this user once the SDK connected; there is no service to connect to. */
    public void initSdkChat(String accessId, String userName, String userId) {
        Log.w("KfStartHelper", "customer-service chat is not available");
    }
}
