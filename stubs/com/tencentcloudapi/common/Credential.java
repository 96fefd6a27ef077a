// Stand-in for the Tencent Cloud SDK's com.tencentcloudapi.common.Credential: the account keys a
// client signs its calls with. The speech service stand-in does not check them.
package com.tencentcloudapi.common;

public class Credential {
    private final String secretId;
    private final String secretKey;

    public Credential(String secretId, String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }
}
