/*
 * Checks the name typed for a cloud file. An empty name shows a prompt and returns false; any
 * other name is renamed and returns true.
 */
package com.multi.type.rcd.activity.toolbox

import android.widget.Toast

/*
 * 云端文件重命名的输入检测，不为空时交给 activity 修改
 */
class RenameFileCallback(private val activity: TextMiddleActivity) : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        if (it.isEmpty()) {
            Toast.makeText(activity, "请输入文件名", Toast.LENGTH_SHORT).show()
            return false
        }
        activity.renameCloudFile(it)
        return true
    }
}
