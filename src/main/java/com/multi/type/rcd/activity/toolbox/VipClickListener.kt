package com.multi.type.rcd.activity.toolbox

import android.view.View
import android.widget.Checkable
import com.app.base.lib.util.click.ClickGuard
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity

/**
 * 跳转VIP中心
 */
class VipClickListener(private val view: View, private val interval: Long,private val textActivity: TextActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - ClickGuard.getLastClickTime(view) > interval ||
            view is Checkable
        ) {
            ClickGuard.setLastClickTime(view, currentTime)
            // Launched through the activity's result launcher so the activity receives the VIP
            // page's result.
            textActivity.getResultLauncher().launch(VipCenterActivity.Launcher.newIntent(textActivity.getContext()))
        }
    }
}
