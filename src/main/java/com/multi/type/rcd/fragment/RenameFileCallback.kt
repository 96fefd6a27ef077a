/*
 * Rename callback for a file item at a list position; its Boolean result tells whether the entered
 * name was accepted.
 */
package com.multi.type.rcd.fragment

import android.widget.Toast
import com.multi.type.rcd.entity.FileModel

internal class RenameFileCallback(
    private val fragment: FileFragment,
    private val item: FileModel,
    private val position: Int
) : Function1<String, Boolean> {
    override fun invoke(fileName: String): Boolean {
        // Only the empty string is rejected with a toast and false; any other name, including
        // spaces, goes to renameFile.
        return if (fileName.isEmpty()) {
            Toast.makeText(fragment.requireActivity(), "请输入文件名", Toast.LENGTH_SHORT).show()
            false
        } else {
            fragment.renameFile(item, fileName, position)
            true
        }
    }
}
