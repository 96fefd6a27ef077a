package app.sdk.core.common.login;

import app.login.onepass.OnePassLogin;

/**
 * Start-up state of the one-click login SDK and the Umeng key that the server may replace.
 */
public class OnePassSdk {
    public static String umengId = "YOUR_UMENG_APP_KEY";
    /** The one-click SDK is set up once, after the privacy policy has been agreed. */
    public static boolean pendingInit = true;

    public static void initOnePass() {
        // The flag is cleared before prefetch, so it stays false even if prefetch throws.
        pendingInit = false;
        OnePassLogin.getInstance().prefetch();
    }
}
