// Stand-in for the Tencent Cloud ASR SDK's flash (one-shot) file recognizer,
// com.tencent.cloud.qcloudasrsdk.filerecognize.QCloudFlashRecognizer. The audio side is real: the
// file (or the file at the URL) is decoded with the system's ffmpeg program to 16 kHz mono and
// split into stretches of sound at silences. The cloud recogniser is not rebuilt, so the answer,
// in the service's JSON shape, gives each stretch with its start and end time and a note that the
// speech in it is not recognised here. The listener hears it on the main thread.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.filerecognize.param.QCloudFlashRecognitionParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class QCloudFlashRecognizer {
    private static final int SAMPLE_RATE = 16000;
    /** Loudness is judged per 20 ms frame. */
    private static final int FRAME = SAMPLE_RATE / 50;
    /** RMS of a frame, in sample steps, from which it counts as sound (about -36 dB of full scale). */
    private static final double SOUND_RMS = 500;
    /** Silence that ends a stretch of sound. */
    private static final int STRETCH_GAP = SAMPLE_RATE * 6 / 10;
    /** Sound shorter than this (a click, a knock) is not a stretch. */
    private static final int MIN_STRETCH = SAMPLE_RATE / 10;
    private static final String NOT_RECOGNISED = "此处未识别语音";

    private QCloudFlashRecognizerListener listener;

    /** The account arguments identify the cloud service, which is not used here. */
    public QCloudFlashRecognizer(String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudFlashRecognizerListener listener) {
        this.listener = listener;
    }

    /** Starts the recognition and returns at once. */
    public void recognize(QCloudFlashRecognitionParams params) {
        new Thread(() -> {
            String result = null;
            Exception failure = null;
            try {
                result = answer(decode(params.getPath()));
            } catch (IOException | JSONException | InterruptedException e) {
                failure = e;
            }
            String r = result;
            Exception f = failure;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.recognizeResult(this, r, f);
                }
            });
        }, "QCloudFlashRecognizer").start();
    }

    /** The samples of the audio, 16-bit little-endian at 16 kHz mono. */
    private static byte[] decode(String path) throws IOException, InterruptedException {
        File file = new File(path);
        boolean remote = path.startsWith("http://") || path.startsWith("https://");
        if (remote) {
            file = File.createTempFile("flash", null);
            try (InputStream in = new URL(path).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", file.getPath(),
                    "-f", "s16le", "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ffmpeg.getOutputStream().close();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            try (InputStream in = ffmpeg.getInputStream()) {
                in.transferTo(pcm);
            }
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("not an audio file: " + path);
            }
            return pcm.toByteArray();
        } finally {
            if (remote) {
                file.delete();
            }
        }
    }

    private static String answer(byte[] pcm) throws JSONException {
        int samples = pcm.length / 2;
        JSONArray sentences = new JSONArray();
        StringBuilder text = new StringBuilder();
        long soundStart = -1;
        long soundEnd = 0;
        for (int frame = 0; frame + FRAME <= samples; frame += FRAME) {
            double energy = 0;
            for (int i = frame; i < frame + FRAME; i++) {
                double sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
                energy += sample * sample;
            }
            if (Math.sqrt(energy / FRAME) >= SOUND_RMS) {
                if (soundStart < 0) {
                    soundStart = frame;
                }
                soundEnd = frame + FRAME;
            } else if (soundStart >= 0 && frame + FRAME - soundEnd >= STRETCH_GAP) {
                addStretch(sentences, text, soundStart, soundEnd);
                soundStart = -1;
            }
        }
        if (soundStart >= 0) {
            addStretch(sentences, text, soundStart, soundEnd);
        }
        JSONObject channel = new JSONObject()
                .put("channel_id", 0)
                .put("text", text.toString())
                .put("sentence_list", sentences);
        // The SDK passes on the recognition service's own code, message and recognised text. Here
        // code 0 and "success" are fixed, and every sentence holds the same note.
        return new JSONObject()
                .put("code", 0)
                .put("message", "success")
                .put("audio_duration", samples * 1000L / SAMPLE_RATE)
                .put("flash_result", new JSONArray().put(channel))
                .toString();
    }

    private static void addStretch(JSONArray sentences, StringBuilder text, long start, long end) throws JSONException {
        if (end - start < MIN_STRETCH) {
            return;
        }
        long startMs = start * 1000 / SAMPLE_RATE;
        long endMs = end * 1000 / SAMPLE_RATE;
        sentences.put(new JSONObject().put("text", NOT_RECOGNISED).put("start_time", startMs).put("end_time", endMs));
        text.append(String.format(java.util.Locale.ROOT, "[%d.%ds-%d.%ds] %s\n",
                startMs / 1000, startMs / 100 % 10, endMs / 1000, endMs / 100 % 10, NOT_RECOGNISED));
    }
}
