/*
 * Action that builds a TextMiddleActivity intent for the item and launches it through the
 * fragment's launcher.
 */
package com.multi.type.rcd.fragment

import com.multi.type.rcd.activity.toolbox.TextMiddleActivity
import com.multi.type.rcd.entity.FileModel

internal class TextLauncherAction(
    private val fragment: FileFragment,
    private val item: FileModel
) : Function0<Unit> {
    override fun invoke() {
        val intent = TextMiddleActivity.start(fragment.mContext, item)
        // If launcher is null, the intent is dropped without launching.
        fragment.launcher?.launch(intent)
    }

}
