/*
 * Holds the backend addresses, read from string resources once when the class loads, and
 * recognises five account and membership endpoints by exact URL match.
 */
package app.login.onepass;

import android.text.TextUtils;

import com.multi.type.rcd.App;

public class ApiConfig {
    public static final String baseUrl = App.getInstance().getString(2131755077);
    public static final String backupUrl = App.getInstance().getString(2131755076);
    /** Policy pages are served by the backend under the same address. */
    public static final String policyBaseUrl = baseUrl;

    /**
     * The whole string must match, so a URL with a query string, or one built on backupUrl,
     * returns false, and a null url returns false.
     */
    public static boolean isApiUrl(String url) {
        return TextUtils.equals(url,baseUrl + "api/doLoginOnNew")
                || TextUtils.equals(url, baseUrl + "api/doRegisterOnNew")
                || TextUtils.equals(url, baseUrl + "api/updatePswOnNew")
                || TextUtils.equals(url, baseUrl + "api/userIsVip")
                || TextUtils.equals(url, baseUrl + "api/appIsRenew");
    }
}
