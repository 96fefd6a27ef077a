package com.multi.type.rcd.util

import android.Manifest
import android.app.Activity
import androidx.fragment.app.Fragment
import app.media.permission.interceptor.PermissionRequestInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * Runtime permissions asked with a reason: PermissionRequestInterceptor shows the reason on top
 * while the system asks.
 */
object PermissionUtils {

    /**
     * Only onGranted must be given, so a lambda works; onDenied does nothing by default.
     */
    fun interface PermissionCallback {
        fun onGranted()

        fun onDenied() {
        }
    }

    /**
     * Both storage permissions map to the same word, so distinct() lists 存储 once. Others fall back
     * to the last name segment, e.g. "android.permission.CAMERA" gives "CAMERA权限".
     */
    private val names = mapOf(
        Manifest.permission.RECORD_AUDIO to "麦克风",
        Manifest.permission.WRITE_EXTERNAL_STORAGE to "存储",
        Manifest.permission.MANAGE_EXTERNAL_STORAGE to "存储",
    )

    @JvmStatic
    fun requestPermissions(fragment: Fragment, reason: String, callback: PermissionCallback, vararg permissions: String) {
        // The request goes through the fragment's activity. requireActivity throws if the fragment
        // is detached.
        requestPermissions(fragment.requireActivity(), reason, callback, *permissions)
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, reason: String, callback: PermissionCallback, vararg permissions: String) {
        XXPermissions.with(activity).permission(*permissions)
            .interceptor(PermissionRequestInterceptor("", reason))
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                    // Some granted is not enough: the caller's action needs all of them.
                    if (allGranted) callback.onGranted()
                }

                override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                    // A partial grant arrives here too. Whether the user chose not to be asked
                    // again is not passed on.
                    callback.onDenied()
                }
            })
    }

    /**
     * The permissions by name for a title, e.g. "麦克风、存储权限"; the storage ones count once.
     */
    @JvmStatic
    fun getPermissionString(permissions: List<String>): String =
        permissions.map { names[it] ?: it.substringAfterLast('.') }.distinct().joinToString("、") + "权限"
}
