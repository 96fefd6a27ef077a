/*
 * Handles a permission request result, where code 1 means granted and any other code shows
 * errorMsg joined with msg. When permission is granted and a file model exists,
 * MediaUtils.selectMedia receives msg and hands the picked media to event through
 * MediaPickCallback.
 */
package com.multi.type.rcd.activity.toolbox

import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils

// 权限申请结果的回调
class HavePermissionCallback(private val activity: TextMiddleActivity,
                             private val errorMsg: String,
                             private val event: (MediaModel) -> Unit) : (Int, String) -> Unit {


    override fun invoke(code: Int, msg: String) {
        if (code == 1) {
            if (activity.getFileModel() == null) {
                activity.showMessage(errorMsg)
            } else if (activity.getFileModel() != null) {
                MediaUtils.selectMedia(activity.getContextOf(), msg) { MediaPickCallback(event).invoke(it) }
            }
        } else {
            activity.showMessage(errorMsg + "，" + msg)
        }
    }

}
