// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.audio.utils.WavCache: writes the
// recorded samples to a .pcm file and turns that into a .wav file beside it.
package com.tencent.aai.audio.utils;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class WavCache {
    private static final String TAG = "WavCache";

    /** Opens a new file dirPath/fileName (creating the folder); null if that fails. */
    public static DataOutputStream creatPmcFileByPath(String dirPath, String fileName) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            return new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(dir, fileName))));
        } catch (IOException e) {
            Log.e(TAG, "cannot create " + fileName + " in " + dirPath, e);
            return null;
        }
    }

    /** Appends the first length samples as 16-bit little-endian PCM. */
    public static void savePcmData(DataOutputStream out, short[] data, int length) {
        if (out == null) {
            return;
        }
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[2 * i] = (byte) data[i];
            bytes[2 * i + 1] = (byte) (data[i] >> 8);
        }
        try {
            out.write(bytes);
        } catch (IOException e) {
            Log.e(TAG, "cannot write audio", e);
        }
    }

    public static void closeDataOutputStream(DataOutputStream out) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot close the audio file", e);
        }
    }

    /** Writes dirPath/NAME.wav from dirPath/NAME.pcm (pcmFileName); the .pcm file is kept. */
    public static boolean makePCMFileToWAVFile(String dirPath, String pcmFileName) {
        String base = pcmFileName.endsWith(".pcm")
                ? pcmFileName.substring(0, pcmFileName.length() - 4) : pcmFileName;
        return PcmToWav.mergePCMFilesToWAVFile(
                Collections.singletonList(new File(dirPath, pcmFileName).getPath()),
                new File(dirPath, base + ".wav").getPath());
    }
}
