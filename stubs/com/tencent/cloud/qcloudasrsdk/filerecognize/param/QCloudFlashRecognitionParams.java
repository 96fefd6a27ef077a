// Stand-in for the Tencent Cloud ASR SDK's QCloudFlashRecognitionParams
// (com.tencent.cloud.qcloudasrsdk.filerecognize.param): the audio of one flash recognition.
package com.tencent.cloud.qcloudasrsdk.filerecognize.param;

public class QCloudFlashRecognitionParams {
    private String path;
    private String voiceFormat;

    public static QCloudFlashRecognitionParams defaultRequestParams() {
        return new QCloudFlashRecognitionParams();
    }

    /** A local file, or an http(s) URL of the audio. */
    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** The audio's format, e.g. "mp3" or "wav". */
    public void setVoiceFormat(String voiceFormat) {
        this.voiceFormat = voiceFormat;
    }
}
