/*
 * Entry point for text actions on the current file. If the tvReadText image is selected, it opens
 * TextActivity for the file. Otherwise it shows RecognizeTextDialog, whose chosen parameters go to
 * ApplyParamsCallback. With no file model it only shows an error message.
 */
package com.multi.type.rcd.activity.toolbox

import android.widget.ImageView
import app.ui.dialog.RecognizeTextDialog
import com.multi.type.rcd.R

// 文字操作入口
class TextOperationAction(private val activity: TextMiddleActivity) : () -> Unit {
    override fun invoke() {
        activity.apply {
            //当前文件不为空
            if (getFileModel() != null) {
                //根据 tvReadText 的选中状态，打开 TextActivity 或者选择识别参数
                if (findViewById<ImageView>(R.id.tvReadText).isSelected) {
                    //打开TextActivity
                    TextActivity.startFromFile(getContextOf(), getFileModel()!!)
                } else {
                    RecognizeTextDialog(getContextOf(), ApplyParamsCallback(activity)).show()
                }
            } else {
                showMessage("文件加载失败，无法进行文字操作")
            }
        }
    }
}
