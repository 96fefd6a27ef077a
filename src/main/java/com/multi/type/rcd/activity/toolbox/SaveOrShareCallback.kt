/*
 * Handles the result of a save or share request, where a status of exactly 1 means success.
 * Successful audio results are either shared or confirmed with a message, and successful non-audio
 * results are passed on to text conversion.
 */
package com.multi.type.rcd.activity.toolbox

import app.util.ShareUtils

class SaveOrShareCallback(
    private val audio: Boolean,
    private val share: Boolean,
    private val owner: TextMiddleActivity,
    private val objectKey: String
) : Function2<Int, String, Unit> {
    override fun invoke(status: Int, msg: String) {
        if (status == 1) {
            if (this.audio) {
                if (this.share) ShareUtils.shareAudio(TextMiddleActivity.getAppContext(this.owner), msg)
                else this.owner.showDelayedMessage("已保存到手机")
            } else {
                TextMiddleActivity.convertJsonTxt2ShowTxtBridge(this.owner, this.objectKey, msg)
            }
        } else {
            // Any other status, such as 0 or -1, shows a failure message with msg appended, and
            // the share flag picks the wording.
            this.owner.showMessage(if (this.share) "保存失败，无法分享，$msg" else "保存失败，$msg")
        }
    }
}
