// Stand-in for Huawei Account Kit's com.huawei.hms.support.account.service.AccountAuthService.
// Without HMS Core, silent sign-in fails and the sign-in intent opens nothing that can sign in.
package com.huawei.hms.support.account.service;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    /** Action of the HMS Core sign-in page; no installed app answers it here. */
    public static final String ACTION_SIGN_IN = "com.huawei.hms.account.signIn";

    public Task<AuthAccount> silentSignIn() {
        return Task.forException(AccountAuthManager.notAvailable());
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
