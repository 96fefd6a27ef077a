/*
 * Shares a file from the fragment's activity and counts the use, or shows an error dialog when the
 * path is empty.
 */
package com.multi.type.rcd.fragment

import com.multi.type.rcd.util.FuncSwitchUtils

import app.util.ShareUtils

/**
 * 分享TXT
 */
internal fun shareConvertedTxt(downloadFilePath: String, fragment: FileFragment) {
    if (!downloadFilePath.isNullOrEmpty()) {
        ShareUtils.shareFile(fragment.mActivity, downloadFilePath)
        FuncSwitchUtils.countFuncUse("funcShareText")
    } else {
        fragment.showErrorDialog("分享失败")
    }
}
