/*
 * Stand-in for the Tencent Cloud speech recognition service (ASR API 2019-06-14) as the real SDK's
 * AsrClient (tencentcloud-sdk-java-asr) calls it from RecognizeText: a POST of a JSON body to "/"
 * whose X-TC-Action header names the action, answered with {"Response": {...}}; signatures are not
 * checked. CreateRecTask takes the audio as base64 Data (SourceType 1, as RecognizeText sends it;
 * the API's other way, an audio Url with SourceType 0, is not served here) and starts a task that
 * DescribeTaskStatus then reports. The audio is real: it is decoded with this machine's ffmpeg and
 * split into stretches of sound at silences. The cloud recogniser is not rebuilt, so each stretch
 * is reported with its start and end time and a note that the speech in it is not recognised here.
 * Bad input gets the API's Error answer. Loopback only; tasks live in memory. Started by BackendServer.
 */
package standin.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AsrServer {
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

    private final AtomicLong nextTaskId = new AtomicLong(1);
    private final Map<Long, JsonObject> tasks = new ConcurrentHashMap<>();
    private final HttpServer http;

    AsrServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    int port() {
        return http.getAddress().getPort();
    }

    void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        JsonObject response;
        try {
            JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String action = ex.getRequestHeaders().getFirst("X-TC-Action");
            response = "CreateRecTask".equals(action) ? createRecTask(body)
                    : "DescribeTaskStatus".equals(action) ? describeTaskStatus(body)
                    : error("InvalidAction", "no action " + action);
        } catch (RuntimeException e) {
            response = error("InvalidParameter", "the body is not a JSON object of the action's parameters");
        }
        response.addProperty("RequestId", UUID.randomUUID().toString());
        JsonObject answer = new JsonObject();
        answer.add("Response", response);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject createRecTask(JsonObject request) {
        // EngineModelType, ChannelNum and ResTextFormat are not checked here, unlike the service,
        // which rejects a request without them.
        if (!request.has("SourceType") || request.get("SourceType").getAsLong() != 1L || !request.has("Data")) {
            return error("InvalidParameter", "only SourceType 1 with Data is served here");
        }
        // Data has no size limit here, unlike the service, which refuses audio over 5 MB.
        byte[] audio;
        try {
            audio = Base64.getDecoder().decode(request.get("Data").getAsString());
        } catch (IllegalArgumentException e) {
            return error("InvalidParameter", "Data is not base64");
        }
        long taskId = nextTaskId.getAndIncrement();
        boolean speakers = request.has("SpeakerDiarization") && request.get("SpeakerDiarization").getAsLong() == 1L;
        tasks.put(taskId, status(taskId, 1L, "", ""));
        new Thread(() -> tasks.put(taskId, recognize(taskId, audio, speakers)), "AsrTask" + taskId).start();
        JsonObject task = new JsonObject();
        task.addProperty("TaskId", taskId);
        return data(task);
    }

    private JsonObject describeTaskStatus(JsonObject request) {
        JsonObject status = request.has("TaskId") ? tasks.get(request.get("TaskId").getAsLong()) : null;
        if (status == null) {
            return error("InvalidParameter", "no task " + request.get("TaskId"));
        }
        return data(status);
    }

    private static JsonObject data(JsonObject data) {
        JsonObject response = new JsonObject();
        response.add("Data", data);
        return response;
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        JsonObject response = new JsonObject();
        response.add("Error", error);
        return response;
    }

    /** A task's TaskStatus: 0 waiting, 1 running, 2 done, 3 failed; Result holds one line per
     *  sentence, "[start,end(,speaker)]  text". */
    private static JsonObject status(long taskId, long status, String result, String errorMsg) {
        // This has no StatusStr, ResultDetail or AudioDuration, which the service's task status
        // also carries. A task starts at status 1, never 0.
        JsonObject s = new JsonObject();
        s.addProperty("TaskId", taskId);
        s.addProperty("Status", status);
        s.addProperty("Result", result);
        s.addProperty("ErrorMsg", errorMsg);
        return s;
    }

    private static JsonObject recognize(long taskId, byte[] audio, boolean speakers) {
        short[] pcm;
        try {
            pcm = decode(audio);
        } catch (Exception e) {
            return status(taskId, 3L, "", "FailedOperation: the audio cannot be decoded (" + e.getMessage() + ")");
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
        return status(taskId, 2L, result.toString(), "");
    }

    private static void line(StringBuilder result, long start, long end, boolean speakers) {
        if (end - start < MIN_STRETCH) {
            return;
        }
        result.append('[').append(time(start)).append(',').append(time(end));
        if (speakers) {
            // Every stretch is put down to speaker 0; speakers are not told apart as the service
            // does.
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
