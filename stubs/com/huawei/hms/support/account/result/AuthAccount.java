// Stand-in for Huawei Account Kit's com.huawei.hms.support.account.result.AuthAccount, a signed-in
// Huawei account. No sign-in succeeds here, so none is ever made by the stand-in.
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private final String displayName;
    private final String openId;

    public AuthAccount(String displayName, String openId) {
        this.displayName = displayName;
        this.openId = openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getOpenId() {
        return openId;
    }
}
