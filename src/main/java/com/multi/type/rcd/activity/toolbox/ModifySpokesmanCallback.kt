/*
 * Runs after a speaker rename: flags the file list for refresh, reloads the activity's text, then
 * toasts the given message.
 */
package com.multi.type.rcd.activity.toolbox

import android.widget.Toast
import com.multi.type.rcd.fragment.FileFragment

class ModifySpokesmanCallback(private val activity:TextActivity):(String)->Unit {
    override fun invoke(p1: String) {
        // 通知FileFragment需要刷新
        FileFragment.refreshEvent.value = true
        activity.reloadContent()
        Toast.makeText(activity,p1,Toast.LENGTH_SHORT).show()
    }

}
