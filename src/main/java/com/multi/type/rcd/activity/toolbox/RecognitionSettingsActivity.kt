package com.multi.type.rcd.activity.toolbox

import android.app.Activity
import android.content.Intent
import app.ui.dialog.RecognizeTextDialog
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * 切换语音识别: the recognition settings (language, speakers) for recognising a file again. The
 * chosen params go back to the caller as the "params" extra of an OK result.
 */
class RecognitionSettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_toolbox_text1

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("切换语音识别")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The dialog is the whole screen. Choosing params returns OK with them; cancelling
        // finishes with the default result, which carries no params.
        val dialog = RecognizeTextDialog(this) {
            setResult(Activity.RESULT_OK, Intent().putExtra("params", it))
            finish()
        }
        dialog.setOnCancelListener { finish() }
        dialog.show()
    }
}
