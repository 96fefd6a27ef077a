/*
 * Joins several files into one WAV file. It writes a fixed 44-byte PCM header for 16 kHz, mono,
 * 16-bit audio, then copies each input's bytes unchanged in list order. The header's sizes come
 * from the summed input file lengths, and an empty list yields a header-only file and true. It
 * returns false if the header cannot be built or if any read or write throws, in which case a
 * partly written output may remain.
 */
package app.util.wav;

import app.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 拼接多个wav文件
 */
public class WavConcat {

    public static boolean concat(List<String> inFiles , String outFile) {
        File[] files = new File[inFiles.size()];
        int totalSize = 0;
        for (int i = 0 , len = inFiles.size(); i < len; i++) {
            files[i] = new File(inFiles.get(i));
            totalSize += files[i].length();
        }
        WavHeader header = new WavHeader();
        // This is 44 header bytes minus the 8 for "RIFF" and this size field. For example, two
        // 32000-byte inputs give dataSize 64000 and riffSize 64036.
        header.riffSize = totalSize + 44-8;
        header.fmtSize = 16;
        header.bitsPerSample = 16;
        header.numChannels = 1;
        header.audioFormat = 1;
        header.sampleRate = 16000;
        header.blockAlign = (short) (header.numChannels * header.bitsPerSample / 8);
        // blockAlign = 1 * 16 / 8 = 2 bytes, so byteRate = 16000 * 2 = 32000 bytes per second.
        header.byteRate = header.sampleRate * header.blockAlign;
        header.dataSize = totalSize;
        byte[] headerBytes;
        try {
            headerBytes = header.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if(headerBytes == null || headerBytes.length != 44) return false;

        FileUtils.deleteFile(outFile);

        try {
            byte[] data = new byte[4096];
            OutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
            out.write(headerBytes,0,headerBytes.length);
            for (int i = 0,len = files.length; i < len; i++) {
                 File file = files[i];
                InputStream in = new BufferedInputStream(new FileInputStream(file));

                int size = in.read(data);
                while (size != -1) {
                    out.write(data, 0, size);
                    size = in.read(data);
                }

                in.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

}
