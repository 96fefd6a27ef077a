/*
 * Shares the current audio in one of three ways after the debounce check. A local audio file is
 * shared straight from its media path through ShareUtils. A cloud file is handed to
 * saveOrShareFile by its fileId, with isShare and isAudio set. When neither applies, a toast
 * reports the failure.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.util.ShareUtils
import app.util.click.lastClickTime

class ShareAudioClickListener(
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

            if (activity.isAudioFile()) {

                ShareUtils.shareAudio(activity.getContextOf(), activity.getMediaModelOf().path)
            } else if (activity.getFileModel() != null) {
                activity.saveOrShareFile(activity.getFileModel()!!.fileId, isShare = true, isAudio = true)
            } else {
                activity.showToast("音频加载失败，无法分享")
            }
        }
    }

}
