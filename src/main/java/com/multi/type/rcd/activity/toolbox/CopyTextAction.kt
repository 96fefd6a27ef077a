/*
 * Runs the copy-text feature only if its feature switch allows use, and otherwise refreshes the
 * activity's views instead.
 */
package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.util.FuncSwitchUtils

class CopyTextAction(private val owner: TextMiddleActivity) : Function0<Unit> {
    override fun invoke() {
        if (!FuncSwitchUtils.canUseFunc("funcCopyText")) {
            TextMiddleActivity.refreshViewsBridge(owner)
            return
        } else {
            val fileModel = TextMiddleActivity.getFileModel(owner)
            // The !! throws if the activity has no file model yet; the use is counted only after
            // the copy call returns.
            TextMiddleActivity.copyContentBridge(owner, fileModel!!.coverFileId)
            FuncSwitchUtils.countFuncUse("funcCopyText")
        }
    }
}
