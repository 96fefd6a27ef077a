// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.audio.data.AudioRecordDataSource:
// 16 kHz mono 16-bit PCM from the microphone through android.media.AudioRecord.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

public class AudioRecordDataSource implements PcmAudioDataSource {
    private static final int SAMPLE_RATE = 16000;

    private AudioRecord audioRecord;
    private long startNanos;
    private long samplesRead;

    /**
     * @param saveAudioRecordFiles whether the SDK keeps its own copy of the recording; this
     *                             stand-in keeps none (the app saves the audio it is handed).
     */
    public AudioRecordDataSource(boolean saveAudioRecordFiles) {
    }

    @Override
    public void start() throws ClientException {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE));
        } catch (IllegalArgumentException | SecurityException e) {
            throw new ClientException("cannot open the microphone: " + e.getMessage());
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new ClientException("the microphone is not available");
        }
        record.startRecording();
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            throw new ClientException("the microphone did not start recording");
        }
        audioRecord = record;
        startNanos = System.nanoTime();
        samplesRead = 0;
    }

    @Override
    public int read(short[] buffer, int length) {
        int n = audioRecord.read(buffer, 0, length);
        if (n > 0) {
            samplesRead += n;
            // A microphone hands out audio only as fast as it is recorded; a source that answers
            // sooner (an emulated one) is held to that pace.
            long aheadMillis = samplesRead * 1000 / SAMPLE_RATE - (System.nanoTime() - startNanos) / 1_000_000;
            if (aheadMillis > 0) {
                try {
                    Thread.sleep(aheadMillis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        return n;
    }

    @Override
    public void stop() {
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
    }
}
