/*
 * Shares the transcript text of the current file. Once the debounce and feature-permission checks
 * pass, it asks the activity to save-and-share the model's coverFileId with a .txt suffix, then
 * records one use of the feature.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import com.multi.type.rcd.util.FuncSwitchUtils

class ShareTextClickListener(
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

            if (!FuncSwitchUtils.canUseFunc("funcShareText")) {
                activity.refreshViews()
                return
            } else  if (activity.getFileModel() != null) {
                activity.saveOrShareFile(activity.getFileModel()!!.coverFileId, ".txt", true, false)
                // The use is counted only on this branch, so refused attempts and attempts with no
                // loaded model are not recorded.
                FuncSwitchUtils.countFuncUse("funcShareText")
            } else {

                activity.showToast("音频加载失败，无法分享文本")
            }

        }
    }

}
