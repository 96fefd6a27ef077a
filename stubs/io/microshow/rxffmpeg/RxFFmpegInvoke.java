// Stand-in for RxFFmpeg's RxFFmpegInvoke (io.microshow.rxffmpeg): runs the system's ffmpeg program
// (the command array starts with "ffmpeg") in a process instead of the bundled native library.
// Progress comes from ffmpeg's "Duration:" and "time=" output; events arrive on the main thread.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");

    private volatile Process process;
    private volatile boolean exited;

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.create((FlowableEmitter<RxFFmpegProgress> emitter) -> run(command, emitter),
                        BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                // The main thread, as AndroidSchedulers.mainThread() would give.
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post));
    }

    /** Stops the running command; its subscriber gets onCancel. */
    public void exit() {
        Process running = process;
        if (running != null) {
            exited = true;
            running.destroy();
        }
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException, InterruptedException {
        exited = false;
        // Without an ffmpeg program on this machine, start() throws and the subscriber gets
        // onError. RxFFmpeg needs no such program, as it carries its own.
        Process running = new ProcessBuilder(Arrays.asList(command)).redirectErrorStream(true).start();
        process = running;
        // ffmpeg reads keys from its input; it gets none.
        running.getOutputStream().close();
        emitter.setCancellable(running::destroy);
        long duration = 0;
        String lastLine = "";
        // ffmpeg ends its progress lines with \r, so \r and \n both end a line here.
        // exit() closes the output under the reader, which then throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(running.getInputStream()))) {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                if (line.length() == 0) {
                    continue;
                }
                lastLine = line.toString();
                line.setLength(0);
                Matcher matcher = DURATION.matcher(lastLine);
                if (duration == 0 && matcher.find()) {
                    duration = millis(matcher);
                }
                matcher = TIME.matcher(lastLine);
                if (matcher.find()) {
                    long time = millis(matcher);
                    int percent = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_PROGRESS, percent, time));
                }
            }
        } catch (IOException e) {
            if (!exited) {
                throw e;
            }
        }
        int exitCode = running.waitFor();
        process = null;
        if (exited) {
            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_CANCEL, 0, 0));
            emitter.onComplete();
        } else if (exitCode == 0) {
            emitter.onNext(new RxFFmpegProgress(RxFFmpegProgress.STATE_FINISH, 100, duration));
            emitter.onComplete();
        } else {
            emitter.tryOnError(new IOException(lastLine));
        }
    }

    private static long millis(Matcher matcher) {
        long hours = Long.parseLong(matcher.group(1));
        long minutes = Long.parseLong(matcher.group(2));
        long seconds = Long.parseLong(matcher.group(3));
        String fraction = (matcher.group(4) + "00").substring(0, 3);
        return ((hours * 60 + minutes) * 60 + seconds) * 1000 + Long.parseLong(fraction);
    }
}
