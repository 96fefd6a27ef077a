package com.multi.type.rcd.view

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.multi.type.rcd.R

/**
 * The notice shown as a recording starts: keep the app open while it records.
 */
class RecordNoticeView(context: Context) : CenterPopupView(context) {

    /**
     * The popup's layout.
     */
    override fun getImplLayoutId(): Int = R.layout.pop_recod_notice

    override fun onCreate() {
        super.onCreate()
        // The OK button only closes the popup.
        findViewById<View>(R.id.tv_notice_ok).setOnClickListener { dismiss() }
    }
}
