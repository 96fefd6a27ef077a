/*
 * On a throttled click, starts the VIP center through the activity's result launcher, so the
 * activity receives the outcome when that screen returns.
 */
package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import app.util.click.lastClickTime
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity

/**
 * 跳转VIP中心
 */
class VipClickListener(private val view: View, private val interval: Long,private val textActivity: TextActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // A Checkable view is never throttled.
        if (currentTime - view.lastClickTime > interval ||
            view is Checkable
        ) {
            view.lastClickTime = currentTime
            textActivity.resultLauncher.launch(VipCenterActivity.newIntent(textActivity))
        }
    }
}
