// Stand-in for the Tencent Cloud SDK's TencentCloudSDKException: a failed service call.
package com.tencentcloudapi.common.exception;

public class TencentCloudSDKException extends Exception {
    public TencentCloudSDKException(String message) {
        super(message);
    }
}
