/*
 * Adapts a no-argument callback to RecognizeListener: success, ready and start events all invoke
 * that same callback.
 */
package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.util.text.RecognizeText

/**
 * 识别监听类
 */
class TextRecognizeListener(private val callback: () -> Unit) : RecognizeText.RecognizeListener {
    override fun recognizeSuccess() = run()

    override fun onReady() = run()

    override fun startRecognize() = run()

    fun run() {
        callback.invoke()
    }
}
