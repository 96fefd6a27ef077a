// Stand-in for Huawei Account Kit's com.huawei.hms.support.account.AccountAuthManager. Huawei
// sign-in is not rebuilt: there is no HMS Core on this machine, so sign-in is "not available" and
// every result is a failure.
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class AccountAuthManager {
    /** Status code of a call that needs HMS Core, which is missing here. */
    public static final int HMS_NOT_AVAILABLE = 1;

    /**
     * Both arguments are ignored here. The real manager builds the service from them.
     */
    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    /** Whatever the sign-in page returned: no HMS Core signed anyone in here. */
    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        return Task.forException(notAvailable());
    }

    public static ApiException notAvailable() {
        return new ApiException(HMS_NOT_AVAILABLE, "HMS Core is not available");
    }
}
