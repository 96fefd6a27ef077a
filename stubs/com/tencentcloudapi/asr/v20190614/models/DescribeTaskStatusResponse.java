// Stand-in for the Tencent Cloud ASR model DescribeTaskStatusResponse.
package com.tencentcloudapi.asr.v20190614.models;

public class DescribeTaskStatusResponse {
    private final TaskStatus data;

    public DescribeTaskStatusResponse(TaskStatus data) { this.data = data; }
    public TaskStatus getData() { return data; }
}
