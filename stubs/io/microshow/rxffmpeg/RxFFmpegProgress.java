// Stand-in for RxFFmpeg's RxFFmpegProgress (io.microshow.rxffmpeg): one event of a running command.
package io.microshow.rxffmpeg;

public class RxFFmpegProgress {

    public static final int STATE_PROGRESS = 0;
    public static final int STATE_FINISH = 1;
    public static final int STATE_CANCEL = 2;

    public final int state;
    /** Percent done, 0 to 100. */
    public final int progress;
    /** Media time processed so far, in milliseconds. */
    public final long progressTime;

    public RxFFmpegProgress(int state, int progress, long progressTime) {
        this.state = state;
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
