/*
 * Holds the fields of a canonical 44-byte WAV header and serializes them in file order, with
 * multi-byte numbers in little-endian form. Callers set every numeric field themselves.
 * toByteArray derives and checks nothing, so byteRate and blockAlign must already match
 * sampleRate, numChannels and bitsPerSample.
 */
package app.util.wav;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class WavHeader {
    /**
     * 文件大小，除去ChunkID与ChunkSize
     * 4 +  8 + fmtSize + 8 + dataSize
     */
    public int riffSize;
    /**
     * "RIFF"
     */
    public final char[] riffTag = new char[] { 'R', 'I', 'F', 'F' };
    /**
     * "WAVE"
     */
    public char[] waveTag = new char[]{ 'W','A','V','E' };

    /**
     * fmt
     */
    public char[] fmtTag = new char[]{ 'f','m','t',' ' }; //注意末尾空格
    /**
     * 声音格式的数据大小，对于PCM采用的是16
     */
    public int fmtSize;
    /**
     * 音频格式。
     * 对于PCM：音频格式为1，其他表示有压缩的格式
     */
    public short audioFormat;
    public short numChannels;
    /**
     * 对于PCM，SampleRate即为采样频率
     */
    public int sampleRate;
    /**
     * SampleRate * numChannels * BitsPerSample/8
     */
    public int byteRate;
    /**
     * numChannels * BitsPerSample/8
     */
    public short blockAlign;
    /**
     * Bits per sample;
     * 对于PCM，比特深度，8为代表8比特，即1字节
     */
    public short bitsPerSample;
    /**
     * "data"
     */
    public char[] dataTag = new char[]{ 'd', 'a', 't', 'a' };
    /**
     * 音频数据大小
     */
    public int dataSize;

    /**
     * Writes the low byte first, and each shift pair isolates one byte, so 0x12345678 becomes 78
     * 56 34 12.
     */
    public final void writeInt(final ByteArrayOutputStream output, final int value) throws IOException {
        byte[] data = new byte[4];
        data[3] = (byte) (value >> 24);
        data[2] = (byte) (value << 8 >> 24);
        data[1] = (byte) (value << 16 >> 24);
        data[0] = (byte) (value << 24 >> 24);
        output.write(data);
    }

    /**
     * Only the low 16 bits are written, low byte first, so 16 becomes 0x10 0x00.
     */
    public final void writeShort(final ByteArrayOutputStream output, final int value) throws IOException {
        byte[] data = new byte[2];
        data[1] = (byte) (value << 16 >> 24);
        data[0] = (byte) (value << 24 >> 24);
        output.write(data);
    }
    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits of each char, so each ASCII tag
     * character takes one byte.
     */
    public final void writeChars(final ByteArrayOutputStream output, final char[] chars) {
        for (char achar : chars)
            output.write(achar);
    }

    /**
     * The field order fixes the byte layout: four 4-byte tags, five ints and four shorts make 16 +
     * 20 + 8 = 44 bytes, the length WavConcat checks.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        writeChars(out, riffTag);
        writeInt(out, riffSize);
        writeChars(out, waveTag);
        writeChars(out, fmtTag);
        writeInt(out, fmtSize);
        writeShort(out, audioFormat);
        writeShort(out, numChannels);
        writeInt(out, sampleRate);
        writeInt(out, byteRate);
        writeShort(out, blockAlign);
        writeShort(out, bitsPerSample);
        writeChars(out, dataTag);
        writeInt(out, dataSize);

        out.flush();
        byte [] data = out.toByteArray();

        out.close();

        return data;
    }
}
