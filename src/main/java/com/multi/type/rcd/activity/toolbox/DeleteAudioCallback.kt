package com.multi.type.rcd.activity.toolbox

/**
 * Once the storage permission is granted, asks before the local audio is deleted.
 */
class DeleteAudioCallback(private val activity: TextMiddleActivity) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        // Any code other than 1 shows msg after the failure text and opens no dialog.
        if (code == 1) DeleteDialogOpener(activity).invoke() else activity.showMessage("删除失败，$msg")
    }
}
