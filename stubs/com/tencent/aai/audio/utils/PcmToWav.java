// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.audio.utils.PcmToWav: joins
// recordings (16 kHz mono 16-bit) into one WAV file.
package com.tencent.aai.audio.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class PcmToWav {
    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    /**
     * Writes the audio of the given files, in order, to one WAV file. A file may be raw PCM or a
     * WAV file as written here (its 44-byte header is skipped). Returns false, leaving no output,
     * if there is nothing to join or a file cannot be read or written.
     */
    public static boolean mergePCMFilesToWAVFile(List<String> filePaths, String destinationPath) {
        if (filePaths == null || filePaths.isEmpty()) {
            return false;
        }
        File destination = new File(destinationPath);
        File parent = destination.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            long dataSize = 0;
            for (String path : filePaths) {
                File file = new File(path);
                dataSize += file.length() - headerSize(file);
            }
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(destination))) {
                out.write(header(dataSize));
                byte[] buffer = new byte[8192];
                for (String path : filePaths) {
                    File file = new File(path);
                    try (InputStream in = new FileInputStream(file)) {
                        long skip = headerSize(file);
                        while (skip > 0) {
                            skip -= in.skip(skip);
                        }
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e("PcmToWav", "merging into " + destinationPath + " failed", e);
            destination.delete();
            return false;
        }
    }

    private static int headerSize(File file) throws IOException {
        byte[] start = new byte[12];
        try (InputStream in = new FileInputStream(file)) {
            if (in.read(start) == start.length
                    && "RIFF".equals(new String(start, 0, 4, StandardCharsets.US_ASCII))
                    && "WAVE".equals(new String(start, 8, 4, StandardCharsets.US_ASCII))) {
                return HEADER_SIZE;
            }
        }
        return 0;
    }

    /** The 44-byte header of a 16 kHz mono 16-bit PCM WAV file holding dataSize bytes of audio. */
    private static byte[] header(long dataSize) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1);                 // PCM
        b.putShort((short) 1);                 // mono
        b.putInt(SAMPLE_RATE);
        b.putInt(SAMPLE_RATE * 2);             // bytes per second
        b.putShort((short) 2);                 // bytes per sample frame
        b.putShort((short) 16);                // bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataSize);
        return b.array();
    }
}
