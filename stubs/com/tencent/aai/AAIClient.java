// Stand-in for the Tencent Cloud real-time speech recognition SDK, com.tencent.aai.AAIClient.
// The device side is real: audio is read from the request's data source on a worker thread,
// handed to the state listener, measured for loudness, and split into stretches of sound at
// silences. The cloud recogniser is not rebuilt, so each stretch is reported with its start and
// end time and a note that the speech in it is not recognised here.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.PcmAudioDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;
import com.tencent.aai.model.AudioRecognizeResult;

import java.util.Arrays;
import java.util.Locale;

public class AAIClient {
    private static final int SAMPLE_RATE = 16000;
    /** Loudness is judged per 20 ms frame. */
    private static final int FRAME = SAMPLE_RATE / 50;
    private static final int READ_SIZE = 2 * FRAME;
    /** RMS of a frame, in sample steps, from which it counts as sound (about -36 dB of full scale). */
    private static final double SOUND_RMS = 500;
    /** Silence that ends a stretch of sound. */
    private static final int STRETCH_GAP = SAMPLE_RATE * 6 / 10;
    /** Sound shorter than this (a click, a knock) is not a stretch. */
    private static final int MIN_STRETCH = SAMPLE_RATE / 10;
    private static final String NOT_RECOGNISED = "此处未识别语音";

    private Thread worker;
    private volatile boolean stopRequested;
    private volatile boolean cancelled;

    /** The account arguments identify the cloud service, which is not used here. */
    public AAIClient(Context context, int appId, int projectId, String secretId,
                     LocalCredentialProvider credentialProvider) {
    }

    /**
     * Starts reading and returns at once. A recognition still running is an error, unless it is
     * already stopping: then this waits for it to end.
     */
    public synchronized void startAudioRecognize(AudioRecognizeRequest request,
                                                 AudioRecognizeResultListener resultListener,
                                                 AudioRecognizeStateListener stateListener,
                                                 AudioRecognizeConfiguration configuration) {
        if (worker != null && worker.isAlive()) {
            if (!stopRequested) {
                resultListener.onFailure(request, new ClientException("a recognition is already running"), null, null);
                return;
            }
            try {
                worker.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        stopRequested = false;
        cancelled = false;
        worker = new Thread(() -> recognize(request, resultListener, stateListener, configuration), "AAIClient");
        worker.start();
    }

    /** Ends the reading; the last stretch and the whole text are then reported. */
    public synchronized void stopAudioRecognize() {
        stopRequested = true;
    }

    /** Ends the reading without reporting any further result. */
    public synchronized void cancelAudioRecognize() {
        cancelled = true;
        stopRequested = true;
    }

    private void recognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                           AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        PcmAudioDataSource source = request.getPcmAudioDataSource();
        try {
            source.start();
        } catch (ClientException e) {
            resultListener.onFailure(request, e, null, null);
            return;
        }
        stateListener.onStartRecord(request);

        int volumeWindow = Math.max(1, configuration.getMinVolumeCallbackTime() * SAMPLE_RATE / 1000);
        long silenceTimeOut = (long) configuration.getAudioFlowSilenceTimeOut() * SAMPLE_RATE / 1000;
        short[] buffer = new short[READ_SIZE];
        long position = 0;         // samples read so far
        double frameEnergy = 0;
        int frameCount = 0;
        double volumeEnergy = 0;
        int volumeCount = 0;
        long soundStart = -1;      // start of the stretch under way, or -1
        long soundEnd = 0;         // end of the last frame of sound
        int seq = 0;
        StringBuilder text = new StringBuilder();
        ClientException failure = null;

        while (!stopRequested) {
            int n = source.read(buffer, buffer.length);
            if (n < 0) {
                failure = new ClientException("reading audio failed (" + n + ")");
                break;
            }
            if (n == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
                continue;
            }
            short[] chunk = Arrays.copyOf(buffer, n);
            stateListener.onNextAudioData(chunk, n);
            for (short sample : chunk) {
                double energy = (double) sample * sample;
                frameEnergy += energy;
                volumeEnergy += energy;
                position++;
                if (++volumeCount == volumeWindow) {
                    double rms = Math.sqrt(volumeEnergy / volumeCount);
                    float db = rms > 1 ? (float) (20 * Math.log10(rms)) : 0f;
                    stateListener.onVoiceVolume(request, Math.min(100, Math.round(db * 100 / 90)));
                    stateListener.onVoiceDb(db);
                    volumeEnergy = 0;
                    volumeCount = 0;
                }
                if (++frameCount == FRAME) {
                    if (Math.sqrt(frameEnergy / FRAME) >= SOUND_RMS) {
                        if (soundStart < 0) {
                            soundStart = position - FRAME;
                        }
                        soundEnd = position;
                    } else if (soundStart >= 0 && position - soundEnd >= STRETCH_GAP) {
                        seq = endStretch(request, resultListener, soundStart, soundEnd, seq, text);
                        soundStart = -1;
                    }
                    frameEnergy = 0;
                    frameCount = 0;
                }
            }
            if (configuration.isSilentDetectTimeOut() && position - soundEnd >= silenceTimeOut) {
                stateListener.onSilentDetectTimeOut();
                break;
            }
        }

        source.stop();
        stateListener.onStopRecord(request);
        if (cancelled) {
            return;
        }
        if (failure != null) {
            resultListener.onFailure(request, failure, null, null);
            return;
        }
        if (soundStart >= 0) {
            endStretch(request, resultListener, soundStart, soundEnd, seq, text);
        }
        resultListener.onSuccess(request, text.toString());
    }

    /** Reports a finished stretch (if long enough) and returns the number the next one gets. */
    private static int endStretch(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                  long start, long end, int seq, StringBuilder text) {
        if (end - start < MIN_STRETCH) {
            return seq;
        }
        String segment = "[" + time(start) + "-" + time(end) + "] " + NOT_RECOGNISED + "\n";
        text.append(segment);
        // Unlike the SDK, which puts recognised text in each segment result, this stub gives only
        // the stretch's time range and a fixed note, and never calls onSliceSuccess with interim
        // text.
        resultListener.onSegmentSuccess(request, new AudioRecognizeResult(segment), seq);
        return seq + 1;
    }

    /** mm:ss.t of a sample position. */
    private static String time(long samples) {
        long tenths = samples * 10 / SAMPLE_RATE;
        return String.format(Locale.ROOT, "%02d:%02d.%d", tenths / 600, tenths / 10 % 60, tenths % 10);
    }
}
