package com.common.lib.base.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import app.util.click.singleClick
import com.multi.type.rcd.R
import com.multi.type.rcd.activity.CloudDriveActivity
import com.multi.type.rcd.util.ThisUtils

/**
 * Reminds that the cloud storage runs out in a few days, with a way to the storage plans.
 */
class OssLoadingDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    init {
        setContentView(R.layout.dialog_vip_expire)
        // A missing cloud drive model shows 0 days rather than failing. The text is set once, when
        // the dialog is created.
        findViewById<TextView>(R.id.tv_content).text =
            "您的云空间将在${ThisUtils.cloudDriveModel?.effectiveDays ?: 0}天后到期，到期后将无法上传文件，请及时续费。"
        findViewById<TextView>(R.id.btn_sure).singleClick({
            dismiss()
            CloudDriveActivity.start(context)
        })
        findViewById<TextView>(R.id.btn_cancel).singleClick({ dismiss() })
    }
}
