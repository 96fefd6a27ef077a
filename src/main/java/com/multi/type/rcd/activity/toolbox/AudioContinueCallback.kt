/*
 * Reacts to an audio load result for continued recording: code 1 opens the continue screen for a
 * logged-in user or refreshes the owner's views otherwise, then counts the feature use; any other
 * code shows an error carrying msg.
 */
package com.multi.type.rcd.activity.toolbox

import app.login.onepass.UserSession
import com.multi.type.rcd.activity.AudioContinueActivity
import com.multi.type.rcd.util.FuncSwitchUtils

class AudioContinueCallback(
    private val owner: TextMiddleActivity
) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        if (code == 1) {
            val fileModel = TextMiddleActivity.getFileModel(owner)
            // A missing file model stops here, before the use count is recorded.
            if (fileModel == null) {
                owner.showErrorMessage("音频加载失败，无法续录")
                return
            }
            val model = TextMiddleActivity.getFileModel(owner)
            if (model != null) {
                if (UserSession.instance.isLogin()) {
                    AudioContinueActivity.start(TextMiddleActivity.getActivityContext(owner), model, msg)
                } else {
                    TextMiddleActivity.refreshViewsBridge(owner)
                }
            }
            FuncSwitchUtils.countFuncUse("funcAudioContinue")
        } else {
            owner.showErrorMessage("音频加载失败，无法续录，$msg")
        }
    }
}
