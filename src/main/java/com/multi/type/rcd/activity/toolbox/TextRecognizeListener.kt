package com.multi.type.rcd.activity.toolbox

import com.app.core.base.lib.speech.recognize.RecognizeText

/**
 * 识别监听类
 */
class TextRecognizeListener(private val callback: () -> Unit) : RecognizeText.RecognizeListener {
    /**
     * Forwards each recognition event to the callback with no arguments, so any result must be
     * read elsewhere.
     */
    override fun run() {
        callback.invoke()
    }
}
