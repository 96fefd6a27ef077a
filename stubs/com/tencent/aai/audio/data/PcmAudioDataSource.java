// Stand-in for the Tencent Cloud speech SDK's com.tencent.aai.audio.data.PcmAudioDataSource: a
// source of 16 kHz mono 16-bit PCM.
package com.tencent.aai.audio.data;

import com.tencent.aai.exception.ClientException;

public interface PcmAudioDataSource {

    void start() throws ClientException;

    /** Reads up to length samples into buffer; returns how many, or a negative error code. */
    int read(short[] buffer, int length);

    void stop();
}
