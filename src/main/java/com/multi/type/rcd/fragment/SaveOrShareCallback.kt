/*
 * Handles the result of a save or share operation: code 1 means success, and the audio and share
 * flags pick the follow-up.
 */
package com.multi.type.rcd.fragment

import app.util.ShareUtils

/**
 * 保存或分享回调
 */
internal class SaveOrShareCallback(
    private val audio: Boolean,
    private val share: Boolean,
    private val fragment: FileFragment,
    private val objectKey: String
) : Function2<Int, String, Unit> {
    override fun invoke(code: Int, msg: String) {
        // Any code other than 1 counts as failure, and msg is appended to the error text.
        if (code == 1) {
            if (audio) {
                if (share) run {
                    ShareUtils.shareAudio(fragment.mContext, msg)
                } else {
                    fragment.showSuccessDialog("已保存到手机")
                }
            } else {
                // On success for non-audio content, text is shared with objectKey whatever the
                // share flag is.
                fragment.shareText(objectKey, msg)
            }
        } else {
            val errorMsg = if (share) "保存失败，无法分享，" else  "保存失败，"
            fragment.showErrorDialog(errorMsg + msg)
        }
    }
}
