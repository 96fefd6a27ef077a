/*
 * Receives the recognition parameters the user chose, stores them on TextMiddleActivity, then
 * calls its applyNewTextBridge.
 */
package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.entity.RecognizeTextParams

/*
 * 保存选择的识别参数后，交给 activity 继续处理
 */
class ApplyParamsCallback(private val activity: TextMiddleActivity) : (RecognizeTextParams) -> Unit {
    override fun invoke(it: RecognizeTextParams) {
        activity.setRecognizeParams(it)
        activity.applyNewTextBridge("TextMiddleActivity")
    }

}
