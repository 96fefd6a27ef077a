/*
 * Click action that copies the item's text when the feature switch allows it, and otherwise shows
 * an ad.
 */
package com.multi.type.rcd.fragment

import com.multi.type.rcd.entity.FileModel

internal class CopyTextAction(
    private val fragment: FileFragment,
    private val item: FileModel) : Function0<Unit> {
    override fun invoke() {
        // 使用FuncSwitchUtils检查功能权限
        if (!com.multi.type.rcd.util.FuncSwitchUtils.canUseFunc("funcCopyText")) {
            fragment.showAdOnStart()
            // The early return means neither the copy nor the use count happens when the check
            // fails.
            return
        }
        // 权限检查通过，执行复制
        fragment.copyContent(item.coverFileId)
        // 增加功能使用次数
        com.multi.type.rcd.util.FuncSwitchUtils.countFuncUse("funcCopyText")
    }
}
