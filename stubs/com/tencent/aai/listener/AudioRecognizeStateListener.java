// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.listener.AudioRecognizeStateListener.
package com.tencent.aai.listener;

import com.tencent.aai.model.AudioRecognizeRequest;

public interface AudioRecognizeStateListener {

    void onStartRecord(AudioRecognizeRequest request);

    void onStopRecord(AudioRecognizeRequest request);

    /** Loudness of the latest audio, 0 to 100. */
    void onVoiceVolume(AudioRecognizeRequest request, int volume);

    /** Each block of 16 kHz mono samples as it is read; the array is not reused. */
    void onNextAudioData(short[] audioData, int readBufferSize);

    /** Loudness of the latest audio in dB above one sample step (0 to about 90). */
    void onVoiceDb(float db);

    /** Silence lasted the configured time-out; the recognition then stops. */
    void onSilentDetectTimeOut();
}
