/*
 * Checks and applies a name typed in the rename dialog by renaming the file, updating the media
 * model and retitling the top bar.
 */
package com.multi.type.rcd.activity.toolbox

import android.widget.Toast
import app.util.FileUtils
import com.doris.media.picker.utils.MediaUtils
import com.multi.type.rcd.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File

/*
 修改文件名的输入检测
 */
class RenameInputValidator(val activity: TextMiddleActivity) : (String) -> Boolean {

    
  override fun invoke(it: String): Boolean {
        if (it.isEmpty()) {
            Toast.makeText(activity, "请输入文件名", Toast.LENGTH_SHORT).show()
            return false
        }
        // The old name is replaced in the file's own name only, so the folder part stays.
        val oldFile = File(activity.getMediaModelOf().path)
        // For example, path /a/rec.mp3 with name rec and input memo gives /a/memo.mp3; replace
        // swaps every occurrence of the old name in the file name.
        val newPath = File(oldFile.parent, oldFile.name.replace(activity.getMediaModelOf().name, it)).path
        //重命名
        MediaUtils.renameMedia(activity.getContextOf(), activity.getMediaModelOf().path, newPath)
        //复制文件
        FileUtils.copyFile(activity.getMediaModelOf().path, newPath)
        //设置新的路径
        activity.getMediaModelOf().path = newPath
        // The model changes come after renameMedia and copyFile, because both of those calls read
        // the old path from the model.
        activity.getMediaModelOf().name = it
        
        //修改文件名后更新标题
        val topBar = activity.findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(it)
        return true
    }
    
        
}
