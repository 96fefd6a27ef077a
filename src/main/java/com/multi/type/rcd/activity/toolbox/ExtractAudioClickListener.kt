/*
 * Debounced click handler that opens the media picker for a single video, unless the audio-extract
 * switch is off, in which case it refreshes the views instead.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import com.doris.media.picker.model.MediaPickerParameter
import com.multi.type.rcd.util.FuncSwitchUtils

class ExtractAudioClickListener(
    private val targetView: View,
    private val clickInterval: Long,
    private val activity: TextMiddleActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        // With an interval of 500, a click 300 ms after the last one is ignored and one 600 ms
        // after passes.
        if (now - targetView.lastClickTime > clickInterval || targetView is Checkable) {
            targetView.lastClickTime = now
            if (!FuncSwitchUtils.canUseFunc("funcAudioExtract")) {
                activity.refreshViews()
                return
            }
            val picker = activity.mPickerMedia
            picker.launch(MediaPickerParameter().video().spanCount(1).requestCode(100))
        }
    }
}
