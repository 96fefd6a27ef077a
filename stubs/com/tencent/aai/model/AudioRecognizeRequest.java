// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.model.AudioRecognizeRequest: where
// the audio comes from, and options for the cloud recogniser.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.PcmAudioDataSource;

public class AudioRecognizeRequest {
    private PcmAudioDataSource pcmAudioDataSource;

    private AudioRecognizeRequest() {
    }

    public PcmAudioDataSource getPcmAudioDataSource() {
        return pcmAudioDataSource;
    }

    /**
     * The engine and filter options steer the cloud recogniser, which is not rebuilt here, so they
     * are accepted and have no effect.
     */
    public static class Builder {
        private final AudioRecognizeRequest request = new AudioRecognizeRequest();

        public Builder pcmAudioDataSource(PcmAudioDataSource source) {
            request.pcmAudioDataSource = source;
            return this;
        }

        public Builder setEngineModelType(String engineModelType) {
            return this;
        }

        public Builder setFilterDirty(int filterDirty) {
            return this;
        }

        public Builder setFilterModal(int filterModal) {
            return this;
        }

        public Builder setFilterPunc(int filterPunc) {
            return this;
        }

        public Builder setConvert_num_mode(int convertNumMode) {
            return this;
        }

        public Builder setNeedvad(int needVad) {
            return this;
        }

        public AudioRecognizeRequest build() {
            return request;
        }
    }
}
