/*
 * Runs a permission request and shows explanations around it: special permissions that are still
 * ungranted are first explained in a confirm dialog and requested alone, while other requests
 * start at once with a description popup along the top of the window. Results pass through the
 * grant and deny hooks to the caller's callback. A denial marked do-not-ask-again opens a dialog
 * that leads to the settings page, and it reopens after each return until everything is granted or
 * the user cancels. The launch, finish and delayed-popup code share title, popupRequest and the
 * reused popup window, and all of it runs on the main thread.
 */
package app.media.permission.interceptor

import com.multi.type.rcd.util.PermissionUtils
import android.Manifest
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.qmuiteam.qmui.widget.dialog.QMUIDialog

import com.doris.media.picker.R
import com.hjq.permissions.IPermissionInterceptor
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.OnPermissionPageCallback
import com.hjq.permissions.PermissionFragment
import com.hjq.permissions.XXPermissions

/**
 * Passed as the interceptor to each PermissionFragment.launch call, so its finish, granted and
 * denied hooks run for every request it starts.
 */
internal class PermissionRequestInterceptor(mTitle: String, private val content: String) :
    IPermissionInterceptor {
    /**
     * Bound to the main looper, so the delayed popup is shown on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Rewritten from the denied permissions when a request launches and before each denied dialog,
     * so the popup and dialogs name the permissions still missing.
     */
    private var title: String = mTitle
    /**
     * True from launch until finishPermissionRequest.
     */
    private var isLaunching: Boolean = false
    /**
     * Created on the first showPopup call and reused after that.
     */
    private var permissionPopup: PopupWindow? = null
    // The request the delayed popup belongs to; cleared when that request finishes.
    private var popupRequest: List<String>? = null

    /**
     * Example: for [CAMERA, MANAGE_EXTERNAL_STORAGE] on API 30 or higher with storage ungranted,
     * storage goes to the special list and turns popup off, so the dialog path runs and CAMERA is
     * requested only after storage is granted.
     */
    override fun launchPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        callback: OnPermissionCallback?
    ) {
        isLaunching = true
        // The denied list is computed before anything is requested, so the title names only
        // permissions not yet granted.
        val deniedPermissions = XXPermissions.getDenied(activity, allPermissions)
        val orientation = activity.resources.configuration.orientation
        title = PermissionUtils.getPermissionString(deniedPermissions.toMutableList())
        // 没有未授予的特殊权限时直接申请，仅在竖屏时显示顶部说明弹窗
        var popup = true
        val specialPermissions = arrayListOf<String>()
        val commonPermissions = arrayListOf<String>()
        for (permission in allPermissions) {
            // Below API 30, MANAGE_EXTERNAL_STORAGE fails the second test and lands in the special
            // list, yet it never turns the popup off.
            if (!XXPermissions.isSpecial(permission) && !isManageStorageUnsupported(permission)) {
                commonPermissions.add(permission)
            } else {
                specialPermissions.add(permission)
            }
            // A single ungranted, supported special permission is enough to switch to the dialog
            // path.
            if (XXPermissions.isSpecial(permission) &&
                !XXPermissions.isGranted(activity, permission) &&
                !isManageStorageUnsupported(permission)
            ) {
                popup = false
            }
        }

        // Only the denied permissions are requested here, and the top popup is shown only in
        // portrait.
        if (popup) {
            launchWithPopup(activity, ArrayList(deniedPermissions), callback,
                isLaunching && orientation == Configuration.ORIENTATION_PORTRAIT)
            return
        }
        if (specialPermissions.isNotEmpty()) {
            QMUIDialog.MessageDialogBuilder(activity)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setTitle(title)
                .setMessage(content)
                .addAction(
                    "取消",
                ) { dialog, _ ->
                    dialog.dismiss()
                    // Cancelling reports every special permission as denied with doNotAskAgain
                    // false, and the common permissions are never requested.
                    if (callback != null) {
                        callback.onDenied(specialPermissions, false)
                    }
                }
                .addAction(
                    "前往授权",
                ) { dialog, _ ->
                    dialog.dismiss()
                    // The special permissions are requested alone, with this interceptor, so its
                    // hooks also run for this request.
                    PermissionFragment.launch(
                        activity,
                        specialPermissions,
                        this,
                        object : OnPermissionCallback {
                            override fun onGranted(permissions: List<String>, allGranted: Boolean) {
                                // The common permissions are requested only when every special one
                                // was granted, and that second request always gets the popup
                                // whatever the orientation. Otherwise the special result goes
                                // straight to the caller.
                                if (allGranted && commonPermissions.isNotEmpty()) {
                                    launchWithPopup(activity, commonPermissions, callback)
                                    return
                                }
                                callback?.onGranted(permissions, allGranted)
                            }

                            override fun onDenied(permissions: List<String>, doNotAskAgain: Boolean) {
                                callback?.onDenied(permissions, doNotAskAgain)
                            }
                        },
                    )
                }
                .show()
        }
    }

    /**
     * Clearing popupRequest stops a popup still waiting on its delay from showing for this
     * request.
     */
    override fun finishPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        skipDelay: Boolean,
        callback: OnPermissionCallback?
    ) {
        isLaunching = false
        // Uses structural equality, so a list with equal contents also clears it.
        if (allPermissions == popupRequest) popupRequest = null
        dismissPopup()
    }


    /**
     * 权限申请成功回调
     *
     * @param activity 当前 Activity
     * @param allPermissions 申请的所有权限
     * @param grantedPermissions 授予的权限
     * @param allGranted 是否全部授予
     */
    override fun grantedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        grantedPermissions: List<String>,
        allGranted: Boolean,
        callback: OnPermissionCallback?
    ) {
        // Passes the result straight to the caller's callback.
        callback?.onGranted(grantedPermissions, allGranted)
    }
    /**
     * 权限申请失败回调
     *
     * @param activity 当前 Activity
     * @param allPermissions 申请的所有权限
     * @param deniedPermissions 授予失败的权限
     * @param doNotAskAgain  是否勾选不再询问选项
     */
    override fun deniedPermissionRequest(
        activity: Activity,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        doNotAskAgain: Boolean,
        callback: OnPermissionCallback?
    ) {
        // The caller hears of the denial before any dialog opens, so a later grant from settings
        // arrives as a second callback.
        callback?.onDenied(deniedPermissions, doNotAskAgain)
        // A permanent denial leads to the settings dialog, while any other denial only shows a
        // short toast.
        if (doNotAskAgain) {
            title = PermissionUtils.getPermissionString(deniedPermissions.toMutableList())
            showDeniedDialog(activity, allPermissions, deniedPermissions, callback)
        } else {
            Toast.makeText(
                activity,
                "未授予权限，会导致功能无法使用",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun launchWithPopup(
        activity: Activity, permissions: ArrayList<String>,
        callback: OnPermissionCallback?, withPopup: Boolean = true,
    ) {
        // Recorded before launching, so that a finish for this list can cancel the pending popup.
        popupRequest = permissions
        PermissionFragment.launch(activity, permissions, this, callback)
        // The popup is shown 300 ms after the request starts, unless the request has finished by
        // then. The activity may finish during that delay, so its state is checked before showing.
        handler.postDelayed({
            // Checked by identity. If the request finishes within 300 ms, popupRequest is null and
            // no popup appears, and a newer launch also suppresses this one.
            if (withPopup && popupRequest === permissions) {
                if (!activity.isFinishing && !activity.isDestroyed) {
                    showPopup(activity, activity.window.decorView as ViewGroup)
                }
            }
        }, 300)
    }


    private fun showPopup(activity: Activity, parent: ViewGroup) {
        // The view is inflated only once, and later calls reuse the same window.
        if (permissionPopup == null) {
            val root: View =
                LayoutInflater.from(activity)
                    .inflate(R.layout.media_picker_popup_permission_description, parent, false)
            permissionPopup = PopupWindow(activity).apply {
                contentView = root
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                animationStyle = android.R.style.Animation_Dialog
                isTouchable = true
                isOutsideTouchable = true
                // 设置透明背景
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
        // The texts are set on every show because the window is reused across requests.
        permissionPopup!!.contentView.findViewById<TextView>(R.id.mediaPicker_permission_title)
            .text = title
        permissionPopup!!.contentView.findViewById<TextView>(R.id.mediaPicker_permission_content)
            .text = content
        // 设置在顶部显示
        permissionPopup!!.showAtLocation(parent, Gravity.TOP, 0, 0)
    }

    /**
     * The settings round trip repeats through onDenied until every permission is granted or the
     * user presses cancel.
     */
    private fun showDeniedDialog(
        activity: Activity?,
        allPermissions: List<String>,
        deniedPermissions: List<String>,
        callback: OnPermissionCallback?
    ) {

        // Guards against showing a dialog on an activity that has gone, which can happen when this
        // returns from the settings page.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            return
        }
        QMUIDialog.MessageDialogBuilder(activity)
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setTitle(title)
            .setMessage(
                "获取失败或被禁止，请手动授予权限。\n\n$content"
            )
            .addAction(
                "取消",
            ) { dialog, _ -> onCancelClicked(dialog) }
            .addAction(
                "前往授权",
            ) { dialog, _ ->
                dialog.dismiss()
                // 跳转到应用权限设置页
                XXPermissions.startPermissionActivity(activity, deniedPermissions, object :
                    OnPermissionPageCallback {
                    override fun onGranted() {
                        dismissPopup()
                        // Reports the whole original list as granted, since nothing in it is
                        // denied any more.
                        callback?.onGranted(allPermissions, true)
                    }

                    override fun onDenied() {
                        // The denied list is computed again against all permissions, so a partial
                        // grant shrinks the next dialog's title and the next settings request.
                        val deniedList = XXPermissions.getDenied(activity, allPermissions)
                        title = PermissionUtils.getPermissionString(deniedList)
                        showDeniedDialog(activity, allPermissions, deniedList, callback)
                    }
                })
            }
            .show()
    }

    /**
     * The denial was already reported to the callback, so cancelling only closes the windows.
     */
    private fun onCancelClicked(dialog: QMUIDialog) {
        dismissPopup()
        dialog.dismiss()
    }

    /**
     * Does nothing when the popup was never created or is already hidden.
     */
    private fun dismissPopup() {
        if (permissionPopup != null && permissionPopup!!.isShowing) {
            permissionPopup!!.dismiss()
        }
    }

    /**
     * Returns true only for MANAGE_EXTERNAL_STORAGE below API 30, the level where that permission
     * was added.
     */
    private fun isManageStorageUnsupported(permission: String): Boolean {
        if (Build.VERSION.SDK_INT >= 30) {
            return false
        }
        return TextUtils.equals(
            Manifest.permission.MANAGE_EXTERNAL_STORAGE,
            permission
        )
    }

}
