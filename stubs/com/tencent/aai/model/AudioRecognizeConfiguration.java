// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.model.AudioRecognizeConfiguration:
// how the client treats silence and how often it reports loudness.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    private boolean silentDetectTimeOut = true;
    private int audioFlowSilenceTimeOut = 5000;
    private int minVolumeCallbackTime = 80;

    private AudioRecognizeConfiguration() {
    }

    public boolean isSilentDetectTimeOut() {
        return silentDetectTimeOut;
    }

    public int getAudioFlowSilenceTimeOut() {
        return audioFlowSilenceTimeOut;
    }

    public int getMinVolumeCallbackTime() {
        return minVolumeCallbackTime;
    }

    public static class Builder {
        private final AudioRecognizeConfiguration configuration = new AudioRecognizeConfiguration();

        /** Whether a long silence ends the recognition. */
        public Builder setSilentDetectTimeOut(boolean enabled) {
            configuration.silentDetectTimeOut = enabled;
            return this;
        }

        /** Milliseconds of silence that end the recognition, when that is enabled. */
        public Builder audioFlowSilenceTimeOut(int millis) {
            configuration.audioFlowSilenceTimeOut = millis;
            return this;
        }

        /** Milliseconds of audio between two loudness reports. */
        public Builder minVolumeCallbackTime(int millis) {
            configuration.minVolumeCallbackTime = millis;
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return configuration;
        }
    }
}
