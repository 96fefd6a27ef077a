/*
 * Asks for confirmation before deleting the shown file, taking a different path for each file
 * kind. Audio files first go through the activity's storage permission request, with
 * DeleteAudioCallback handling the result. Other files need a loaded file model and get a confirm
 * dialog whose delete button is wired to DeleteCloudFileConfirmListener. When neither case
 * applies, the click does nothing.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.ui.dialog.ConfirmDialog
import app.util.click.lastClickTime
import com.multi.type.rcd.R

/**
 * 点击删除，弹窗提示是否删除
 */
class DeleteFileClickListener(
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
                activity.requestStoragePermission("用于删除本地音频文件",DeleteAudioCallback(activity))
            } else if (activity.getFileModel() != null) {

                ConfirmDialog.show(activity.getContextOf(), "删除文件",
                    "请确定是否删除文件“${activity.getFileModel()?.fileName}”？删除后文件将无法还原。",
                    "退出", cancelBgRes = R.drawable.selector_button01,
                    confirmText = "删除文件", confirmTextColor = R.color.white,
                    listener = DeleteCloudFileConfirmListener(activity), confirmBgRes = R.drawable.selector_button06
                )
            }


        }
    }

}
