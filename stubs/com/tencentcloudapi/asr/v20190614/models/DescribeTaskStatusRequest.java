// Stand-in for the Tencent Cloud ASR model DescribeTaskStatusRequest.
package com.tencentcloudapi.asr.v20190614.models;

public class DescribeTaskStatusRequest {
    private Long taskId;

    public void setTaskId(Long taskId) { this.taskId = taskId; }
    public Long getTaskId() { return taskId; }
}
