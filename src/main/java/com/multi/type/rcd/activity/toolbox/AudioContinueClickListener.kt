/*
 * Starts continued recording of the current file. After the debounce and feature-permission
 * checks, it needs the activity's file model to carry a non-empty fileId. If it does not, a toast
 * is shown; otherwise that id is handed to doAudioContinue on the host activity.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import com.multi.type.rcd.util.FuncSwitchUtils

class AudioContinueClickListener(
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
            if (!FuncSwitchUtils.canUseFunc("funcAudioContinue")) {
                activity.refreshViews()
                return
            }

            // A null model and a null or empty fileId are both treated as a load failure.
            if (activity.getFileModel() == null || TextUtils.isEmpty(activity.getFileModel()?.fileId)) {
                activity.showToast("音频文件加载失败，无法续录")
                return
            }

            // 进入续录界面
            activity.getFileModel()?.fileId?.let { fileId ->
                activity.doAudioContinue(fileId)
            }

        }
    }

}
