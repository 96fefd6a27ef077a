// Stand-in for the Tencent Cloud ASR SDK's QCloudFlashRecognizerListener
// (com.tencent.cloud.qcloudasrsdk.filerecognize): hears the result of one flash recognition.
package com.tencent.cloud.qcloudasrsdk.filerecognize;

public interface QCloudFlashRecognizerListener {

    /** result is the JSON answer, or null with the exception that stopped the recognition. */
    void recognizeResult(QCloudFlashRecognizer recognizer, String result, Exception exception);
}
