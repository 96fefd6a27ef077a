/*
 * Opens CropActivity for a picked audio file and counts one use of the cut feature.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import com.doris.media.picker.model.MediaModel
import com.multi.type.rcd.util.FuncSwitchUtils

class CropAudioCallback(private val activity: TextMiddleActivity) : (MediaModel) -> Unit {
    override fun invoke(it: MediaModel) {
        it.let {
            // TextUtils.isEmpty is true for both null and empty paths, so either one shows an
            // error, and return@let then skips both the crop screen and the usage count.
            if (TextUtils.isEmpty(it.path)) {
                activity.showMessage("音频文件加载失败，无法裁剪:02")
                return@let
            }
            CropActivity.start(activity.getContextOf(), it)
            FuncSwitchUtils.countFuncUse("funcAudioCut")
        }
    }
}
