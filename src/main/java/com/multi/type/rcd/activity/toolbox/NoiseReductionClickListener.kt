/*
 * Starts noise reduction on the current audio. After the debounce and feature-permission checks,
 * it requires a loaded file model with a non-empty fileId. It passes that id to the activity's
 * denoiseAudio, together with a failure message and a DenoiseAudioCallback bound to the same
 * activity.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import com.multi.type.rcd.util.FuncSwitchUtils

class NoiseReductionClickListener(
    private val clickedView: View,
    private val debounceMillis: Long,
    private val activity: TextMiddleActivity
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // 防重复点击；可选中控件不做限制
        if (currentTime - clickedView.lastClickTime > debounceMillis ||
            clickedView is Checkable
        ) {
            clickedView.lastClickTime = currentTime
            if (!FuncSwitchUtils.canUseFunc("funcAudioNoiseReduction")) {
                activity.refreshViews()
                return
            }

            // A missing model or an empty id stops here with a toast, so this listener passes
            // denoiseAudio only non-empty ids.
            if (activity.getFileModel() == null || TextUtils.isEmpty(activity.getFileModel()?.fileId)) {
                activity.showToast("音频文件加载失败，无法降噪:01")
                return
            } else {
                activity.getFileModel()?.fileId?.let { fileId ->
                    activity.denoiseAudio(fileId, "音频加载失败，无法降噪", DenoiseAudioCallback(activity))
                }

            }
        }
    }

}
