/*
 * Opens DenoiseActivity for a picked audio file and counts one use of the noise-reduction feature.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import com.doris.media.picker.model.MediaModel
import com.multi.type.rcd.util.FuncSwitchUtils

class DenoiseAudioCallback(private val activity: TextMiddleActivity) : (MediaModel) -> Unit {

    override fun invoke(it: MediaModel) {
        it.let {
            // TextUtils.isEmpty covers both null and empty paths; return@let then leaves the
            // lambda before the denoise screen starts or the use is counted.
            if (TextUtils.isEmpty(it.path)) {
                activity.showMessage("音频文件加载失败，无法降噪:02")
                return@let
            }
            DenoiseActivity.start(activity.getContextOf(), it)
            FuncSwitchUtils.countFuncUse("funcAudioNoiseReduction")
        }
    }
}
