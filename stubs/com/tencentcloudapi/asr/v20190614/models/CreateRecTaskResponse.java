// Stand-in for the Tencent Cloud ASR model CreateRecTaskResponse.
package com.tencentcloudapi.asr.v20190614.models;

public class CreateRecTaskResponse {
    private final Task data;

    public CreateRecTaskResponse(Task data) { this.data = data; }
    public Task getData() { return data; }
}
