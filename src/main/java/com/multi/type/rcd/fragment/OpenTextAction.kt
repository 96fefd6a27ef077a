/*
 * No-argument action that opens the bound file item in TextActivity with the fragment's context.
 */
package com.multi.type.rcd.fragment

import com.multi.type.rcd.activity.toolbox.TextActivity
import com.multi.type.rcd.entity.FileModel

internal class OpenTextAction(
    private val fragment: FileFragment,
    private val item: FileModel
) : Function0<Unit> {
    override fun invoke() {
        TextActivity.startFromFile(fragment.mContext, item)
    }
}
