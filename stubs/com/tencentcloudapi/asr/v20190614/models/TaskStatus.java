// Stand-in for the Tencent Cloud ASR model TaskStatus: 0 waiting, 1 running, 2 done, 3 failed;
// Result holds one line per sentence, "[start,end(,speaker)]  text".
package com.tencentcloudapi.asr.v20190614.models;

public class TaskStatus {
    private final Long status;
    private final String result;
    private final String errorMsg;

    public TaskStatus(Long status, String result, String errorMsg) {
        this.status = status;
        this.result = result;
        this.errorMsg = errorMsg;
    }

    public Long getStatus() { return status; }
    public String getResult() { return result; }
    public String getErrorMsg() { return errorMsg; }
}
