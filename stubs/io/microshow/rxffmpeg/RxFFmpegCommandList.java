// Stand-in for RxFFmpeg's RxFFmpegCommandList (io.microshow.rxffmpeg): an ffmpeg argument list
// that starts with "ffmpeg -y" (overwrite the output).
package io.microshow.rxffmpeg;

import java.util.ArrayList;

public class RxFFmpegCommandList extends ArrayList<String> {

    public RxFFmpegCommandList() {
        add("ffmpeg");
        add("-y");
    }

    public RxFFmpegCommandList append(String argument) {
        add(argument);
        return this;
    }

    public String[] build() {
        return toArray(new String[0]);
    }
}
