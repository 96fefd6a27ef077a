/*
 * Debounced click handler for audio cutting: it exits early when the audio-cut switch is off,
 * refreshing the views, or when the file id is empty; otherwise cutAudio gets the id and calls
 * startAudioCut back.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import com.multi.type.rcd.util.FuncSwitchUtils

class CutAudioClickListener(
    private val targetView: View,
    private val clickInterval: Long,
    private val activity: TextMiddleActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        if (now - targetView.lastClickTime > clickInterval || targetView is Checkable) {
            targetView.lastClickTime = now
            if (!FuncSwitchUtils.canUseFunc("funcAudioCut")) {
                activity.refreshViews()
                return
            }
            // isEmpty catches a null model, a null id and an empty id alike.
            if (TextUtils.isEmpty(activity.fileModel?.fileId)) {
                activity.showMessage("音频文件加载失败，无法裁剪:01")
                return
            }
            activity.fileModel?.fileId?.let {
                activity.cutAudio(it, "音频加载失败，无法裁剪") {
                    activity.startAudioCut()
                }
            }
        }
    }
}
