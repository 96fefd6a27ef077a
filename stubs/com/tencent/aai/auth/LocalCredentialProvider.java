// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.auth.LocalCredentialProvider, which
// signs requests to the recognition server with the secret key. No request is sent here.
package com.tencent.aai.auth;

public class LocalCredentialProvider {

    public LocalCredentialProvider(String secretKey) {
    }
}
