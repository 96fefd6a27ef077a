package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.util.FuncSwitchUtils

class CopyTextAction(private val owner: TextMiddleActivity) : Function0<Unit> {
    override fun invoke() {
        val self = this.owner
        // When the copy feature is not allowed, the views are refreshed instead and nothing is
        // copied or counted.
        if (!FuncSwitchUtils.canUseFunc("funcCopyText")) {
            TextMiddleActivity.refreshViewsBridge(self)
            return
        } else {
            val fileModel = TextMiddleActivity.getFileModel(self)
            TextMiddleActivity.copyContentBridge(self, fileModel!!.coverFileId)
            FuncSwitchUtils.countFuncUse("funcCopyText")
        }
    }
}
