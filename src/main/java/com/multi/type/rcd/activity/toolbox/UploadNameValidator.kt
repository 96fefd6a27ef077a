/*
 * Empty names get a toast and false; any other name goes to the activity's uploadCloudFile, and
 * true is returned.
 */
package com.multi.type.rcd.activity.toolbox

import android.widget.Toast

/*
 * 文件名输入检测，不为空时交给 activity 处理
 */
class UploadNameValidator(private val activity: TextMiddleActivity) : (String) -> Boolean {
    override fun invoke(it: String): Boolean {
        if (it.isEmpty()){
            Toast.makeText(activity,"请输入文件名",Toast.LENGTH_SHORT).show()
            return false
        }
        activity.uploadCloudFile(it)
        return true
    }

}
