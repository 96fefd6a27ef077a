/*
 * Ignores msg and code and, when invoked, passes the held RecognizeText to
 * RecognizeText.queryRecognizeTaskOf.
 */
package com.multi.type.rcd.util.text

/**
 * description：音频上传结果回调
 */
class UploadAudioCallback(private val recognizeText: RecognizeText) :
    Function2<String, Int, Unit> {

    /**
     * description：查询任务结果
     */
    override fun invoke(msg: String, code: Int) {
        RecognizeText.queryRecognizeTaskOf(recognizeText)
    }
}
