/*
 * Handles a click that opens the real-time text screen. After the debounce check, it asks
 * FuncSwitchUtils whether the feature may be used. If not, it refreshes the host activity's views;
 * otherwise it starts TextRealtimeActivity and records one use.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import org.jetbrains.anko.internals.AnkoInternals
import app.util.click.lastClickTime
import com.multi.type.rcd.util.FuncSwitchUtils

class AudioChangeTextClickListener(
    private val clickedView: View,
    private val debounceMillis: Long,
    private val activity: TextMiddleActivity
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        // 防重复点击；可选中控件不做限制
        if (currentTime - clickedView.lastClickTime > debounceMillis ||
            clickedView is Checkable
        ) {
            clickedView.lastClickTime = currentTime

            if (!FuncSwitchUtils.canUseFunc("funcAudioChangeText")) {
                activity.refreshViews()
                return
            } else {
                AnkoInternals.internalStartActivity(activity, TextRealtimeActivity::class.java, arrayOf())
                FuncSwitchUtils.countFuncUse("funcAudioChangeText")
            }


        }
    }

}
