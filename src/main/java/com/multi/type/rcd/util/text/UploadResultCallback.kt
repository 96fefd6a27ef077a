/*
 * Ignores msg and code, dismisses the progress dialogs on the RecognizeText's activity, then calls
 * onFinished on its listener when that is non-null.
 */
package com.multi.type.rcd.util.text

/**
 * description：上传结果回调
 */
class UploadResultCallback(private val recognizeText: RecognizeText) :
    Function2<String, Int, Unit> {
    /**
     * description：关闭进度框并通知监听器已完成
     */
    override fun invoke(msg: String, code: Int) {
        RecognizeText.getActivity(recognizeText).dismissProgressDialogs()
        RecognizeText.getListener(recognizeText)?.onFinished()
    }
}
