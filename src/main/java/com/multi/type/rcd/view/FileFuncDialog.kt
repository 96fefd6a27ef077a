/*
 * Bottom sheet that offers actions on a file; tapping an option passes an integer code to
 * IClickListener and then closes the sheet. initView first asks OssManager whether coverFileId
 * exists, and the answer sets both the enabled state of the text options and the code that the
 * read option sends.
 */
package com.multi.type.rcd.view

import android.content.Context
import android.text.TextUtils
import app.module.core.base.BaseBottomSheetDialog
import app.util.click.singleClick
import com.app.base.core.util.oss.OssManager
import com.multi.type.rcd.R
import kotlinx.android.synthetic.main.dialog_file_func_layout.*

class FileFuncDialog(
    var mContext: Context,
    private val coverFileId: String? = "",
    private val mListener: IClickListener?
) : BaseBottomSheetDialog(mContext) {

    // tvReadText gets isSelected, not isEnabled, so it stays clickable when added is false.
    private fun setViewStyle(added: Boolean) {
        tvCopyText.isEnabled = added
        tvReadText.isSelected = added
        tvShareText.isEnabled = added
    }

    override val contentViewId: Int
        get() = R.layout.dialog_file_func_layout

    override fun initView() {
        // For example, an empty coverFileId skips the objectExists call, so the read option sends
        // 107 instead of 101.
        var func = FUNC_READ_TEXT
        if (!TextUtils.isEmpty(coverFileId) && OssManager.getInstance()
                .objectExists(coverFileId)
        ) {
            setViewStyle(true)
        } else {
            setViewStyle(false)
            func = FUNC_CHANGE_TEXT
        }
        ivClose.singleClick({
            this.dismiss()
        })
        tvReadText.singleClick({
            mListener?.onFuncClick(func)
            this.dismiss()
        })
        tvCopyText.singleClick({
            mListener?.onFuncClick(FUNC_COPY_TEXT)
            this.dismiss()
        })
        tvShareAudio.singleClick({
            mListener?.onFuncClick(FUNC_SHARE_AUDIO)
            this.dismiss()
        })
        tvShareText.singleClick({
            mListener?.onFuncClick(FUNC_SHARE_TEXT)
            this.dismiss()
        })
        tvRename.singleClick({
            mListener?.onFuncClick(FUNC_RENAME)
            this.dismiss()
        })
        tvDelete.singleClick({
            mListener?.onFuncClick(FUNC_DELETE)
            this.dismiss()
        })
    }

    interface IClickListener {
        fun onFuncClick(funcType: Int)
    }

    // These are the codes onFuncClick receives; FUNC_CHANGE_TEXT is sent only by the read option,
    // when the cover file is missing.
    companion object {
        const val FUNC_READ_TEXT = 101
        const val FUNC_COPY_TEXT = 102
        const val FUNC_SHARE_AUDIO = 103
        const val FUNC_SHARE_TEXT = 104
        const val FUNC_RENAME = 105
        const val FUNC_DELETE = 106
        const val FUNC_CHANGE_TEXT = 107
    }

    override fun isCancelable(): Boolean {
        return true
    }
}
