/*
 * Permission callback that runs the given action on grant and keeps the default handling on
 * denial.
 */
package com.multi.type.rcd.activity.toolbox

import com.multi.type.rcd.util.PermissionUtils

class StoragePermissionCallback(
    private val action: () -> Unit
) : PermissionUtils.PermissionCallback {
    override fun onGranted() {
        action.invoke()
    }

    override fun onDenied() {
        super.onDenied()
    }
}
