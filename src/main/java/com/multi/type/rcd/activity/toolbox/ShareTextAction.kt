/*
 * Shares the downloaded file through the activity when a path is set; a null or empty path shows a
 * share-failed message.
 */
package com.multi.type.rcd.activity.toolbox

import android.text.TextUtils
import app.util.ShareUtils

class ShareTextAction(
    private val downloadFilePath: String?,
    private val activity: TextMiddleActivity
) {
    fun execute() {
        if (!TextUtils.isEmpty(downloadFilePath)) {
            ShareUtils.shareFile(activity.mActivity, downloadFilePath)
        } else {
            activity.showMessage("分享失败")
        }
    }
}
