// Stand-in for the Tencent Cloud ASR model CreateRecTaskRequest: the audio (base64 Data, with
// SourceType 1) and how to recognise it.
package com.tencentcloudapi.asr.v20190614.models;

public class CreateRecTaskRequest {
    private String engineModelType;
    private Long channelNum;
    private Long resTextFormat;
    private Long sourceType;
    private String data;
    private Long speakerDiarization;
    private Long speakerNumber;

    public void setEngineModelType(String engineModelType) { this.engineModelType = engineModelType; }
    public String getEngineModelType() { return engineModelType; }
    public void setChannelNum(Long channelNum) { this.channelNum = channelNum; }
    public void setResTextFormat(Long resTextFormat) { this.resTextFormat = resTextFormat; }
    public void setSourceType(Long sourceType) { this.sourceType = sourceType; }
    public Long getSourceType() { return sourceType; }
    public void setData(String data) { this.data = data; }
    public String getData() { return data; }
    public void setSpeakerDiarization(Long speakerDiarization) { this.speakerDiarization = speakerDiarization; }
    public Long getSpeakerDiarization() { return speakerDiarization; }
    public void setSpeakerNumber(Long speakerNumber) { this.speakerNumber = speakerNumber; }
}
