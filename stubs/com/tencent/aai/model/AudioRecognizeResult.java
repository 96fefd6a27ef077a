// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.model.AudioRecognizeResult.
package com.tencent.aai.model;

public class AudioRecognizeResult {
    private final String text;

    public AudioRecognizeResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
