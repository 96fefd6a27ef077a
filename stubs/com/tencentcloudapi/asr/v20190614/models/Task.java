// Stand-in for the Tencent Cloud ASR model Task: the id of a created recognition task.
package com.tencentcloudapi.asr.v20190614.models;

public class Task {
    private final Long taskId;

    public Task(Long taskId) { this.taskId = taskId; }
    public Long getTaskId() { return taskId; }
}
