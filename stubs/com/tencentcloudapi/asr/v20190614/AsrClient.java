// Stand-in for the Tencent Cloud speech recognition client (tencentcloud-sdk-java,
// com.tencentcloudapi.asr.v20190614.AsrClient): recording-file recognition as a task that is
// created and then queried. The audio is real: it is decoded with this machine's ffmpeg and split
// into stretches of sound at silences. The cloud recogniser is not rebuilt, so each stretch is
// reported with its start and end time and a note that the speech in it is not recognised here.
package com.tencentcloudapi.asr.v20190614;

import com.tencentcloudapi.asr.v20190614.models.CreateRecTaskRequest;
import com.tencentcloudapi.asr.v20190614.models.CreateRecTaskResponse;
import com.tencentcloudapi.asr.v20190614.models.DescribeTaskStatusRequest;
import com.tencentcloudapi.asr.v20190614.models.DescribeTaskStatusResponse;
import com.tencentcloudapi.asr.v20190614.models.Task;
import com.tencentcloudapi.asr.v20190614.models.TaskStatus;
import com.tencentcloudapi.common.Credential;
import com.tencentcloudapi.common.exception.TencentCloudSDKException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AsrClient {
    private static final int SAMPLE_RATE = 16000;
    /** Loudness is judged per 20 ms frame. */
    private static final int FRAME = SAMPLE_RATE / 50;
    /** RMS of a frame, in sample steps, from which it counts as sound (about -36 dB of full scale). */
    private static final double SOUND_RMS = 500;
    /** Silence that ends a stretch of sound. */
    private static final int STRETCH_GAP = SAMPLE_RATE * 6 / 10;
    /** Sound shorter than this is not a stretch. */
    private static final int MIN_STRETCH = SAMPLE_RATE / 10;
    private static final String NOT_RECOGNISED = "此处未识别语音";

    private static final AtomicLong nextTaskId = new AtomicLong(1);
    private static final Map<Long, TaskStatus> tasks = new ConcurrentHashMap<>();

    public AsrClient(Credential credential, String region) {
    }

    public CreateRecTaskResponse CreateRecTask(CreateRecTaskRequest request) throws TencentCloudSDKException {
        if (request.getSourceType() == null || request.getSourceType() != 1L || request.getData() == null) {
            throw new TencentCloudSDKException("InvalidParameter: only SourceType 1 with Data is served here");
        }
        byte[] audio;
        try {
            audio = Base64.getDecoder().decode(request.getData());
        } catch (IllegalArgumentException e) {
            throw new TencentCloudSDKException("InvalidParameter: Data is not base64");
        }
        long taskId = nextTaskId.getAndIncrement();
        boolean speakers = request.getSpeakerDiarization() != null && request.getSpeakerDiarization() == 1L;
        tasks.put(taskId, new TaskStatus(1L, "", ""));
        new Thread(() -> tasks.put(taskId, recognize(audio, speakers)), "AsrTask" + taskId).start();
        return new CreateRecTaskResponse(new Task(taskId));
    }

    public DescribeTaskStatusResponse DescribeTaskStatus(DescribeTaskStatusRequest request) throws TencentCloudSDKException {
        TaskStatus status = tasks.get(request.getTaskId());
        if (status == null) {
            throw new TencentCloudSDKException("InvalidParameter: no task " + request.getTaskId());
        }
        return new DescribeTaskStatusResponse(status);
    }

    private static TaskStatus recognize(byte[] audio, boolean speakers) {
        short[] pcm;
        try {
            pcm = decode(audio);
        } catch (Exception e) {
            return new TaskStatus(3L, "", "FailedOperation: the audio cannot be decoded (" + e.getMessage() + ")");
        }
        StringBuilder result = new StringBuilder();
        long soundStart = -1;
        long soundEnd = 0;
        for (int frame = 0; (frame + 1) * FRAME <= pcm.length; frame++) {
            double energy = 0;
            for (int i = frame * FRAME; i < (frame + 1) * FRAME; i++) {
                energy += (double) pcm[i] * pcm[i];
            }
            long position = (long) (frame + 1) * FRAME;
            if (Math.sqrt(energy / FRAME) >= SOUND_RMS) {
                if (soundStart < 0) {
                    soundStart = position - FRAME;
                }
                soundEnd = position;
            } else if (soundStart >= 0 && position - soundEnd >= STRETCH_GAP) {
                line(result, soundStart, soundEnd, speakers);
                soundStart = -1;
            }
        }
        if (soundStart >= 0) {
            line(result, soundStart, soundEnd, speakers);
        }
        return new TaskStatus(2L, result.toString(), "");
    }

    private static void line(StringBuilder result, long start, long end, boolean speakers) {
        if (end - start < MIN_STRETCH) {
            return;
        }
        result.append('[').append(time(start)).append(',').append(time(end));
        if (speakers) {
            result.append(",0");
        }
        result.append("]  ").append(NOT_RECOGNISED).append('\n');
    }

    /** m:ss.mmm of a sample position. */
    private static String time(long samples) {
        long millis = samples * 1000 / SAMPLE_RATE;
        return String.format(Locale.ROOT, "%d:%02d.%03d", millis / 60000, millis / 1000 % 60, millis % 1000);
    }

    /** 16 kHz mono 16-bit samples of the audio file, through ffmpeg. */
    private static short[] decode(byte[] audio) throws Exception {
        File in = File.createTempFile("asr", ".audio");
        try {
            Files.write(in.toPath(), audio);
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", in.getAbsolutePath(),
                    "-f", "s16le", "-ac", "1", "-ar", String.valueOf(SAMPLE_RATE), "-")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream s = p.getInputStream()) {
                s.transferTo(out);
            }
            if (p.waitFor() != 0) {
                throw new Exception("ffmpeg exit " + p.exitValue());
            }
            byte[] b = out.toByteArray();
            short[] pcm = new short[b.length / 2];
            for (int i = 0; i < pcm.length; i++) {
                pcm[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
            }
            return pcm;
        } finally {
            in.delete();
        }
    }
}
