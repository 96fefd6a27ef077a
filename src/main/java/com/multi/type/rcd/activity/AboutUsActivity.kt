/*
 * Builds an about screen with a titled top bar whose back button closes the activity after a tap
 * debounce, a fixed version label, and two customer service text views shown with the configured
 * QQ number or hidden, depending on a configuration flag.
 */
package com.multi.type.rcd.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.Checkable
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import kotlinx.android.synthetic.main.activity_about_us.*
import shared.app.core.config.customerQq
import shared.app.core.config.customerServiceEnabled
import app.util.click.lastClickTime

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener {
            // Ignore repeated taps within 200 ms
            val now = System.currentTimeMillis()
            // The timestamp updates only when a tap is accepted, so after one at 1000 ms a tap at
            // 1150 ms does nothing; a Checkable button skips the check.
            if (now - backButton.lastClickTime > 200L || backButton is Checkable) {
                backButton.lastClickTime = now
                finish()
            }
        }

        tv_app_version.text = "V3.4.3"

        if (customerServiceEnabled) {
            tv_customer_service.visibility = View.VISIBLE
            tv_service_des.visibility = View.VISIBLE

            tv_customer_service.text = "客服QQ: $customerQq"
            tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
        } else {
            // GONE, unlike INVISIBLE, frees the space both views would take in the layout.
            tv_customer_service.visibility = View.GONE
            tv_service_des.visibility = View.GONE
        }
    }
}
