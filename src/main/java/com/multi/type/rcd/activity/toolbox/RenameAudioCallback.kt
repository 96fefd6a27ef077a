package com.multi.type.rcd.activity.toolbox

/**
 * Once the storage permission is granted, opens the rename dialog for the local audio.
 */
class RenameAudioCallback(private val activity: TextMiddleActivity) : (Int, String) -> Unit {
    override fun invoke(code: Int, msg: String) {
        // Code 1 means the path arrived; any other code shows msg as the reason.
        if (code == 1) RenameDialogOpener(activity).invoke() else activity.showMessage("重命名失败，$msg")
    }
}
