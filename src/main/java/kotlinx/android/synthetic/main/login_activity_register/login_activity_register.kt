// The views of layout login_activity_register, as the Kotlin Android Extensions plugin (which no
// current Kotlin compiler runs) would give them to the code that imports this package.
package kotlinx.android.synthetic.main.login_activity_register

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import com.multi.type.rcd.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property looks its view up on every read. topBar shares its name with other synthetic
 * packages, so importing two needs an alias.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.et_account: EditText get() = findViewById(R.id.et_account)
val Activity.et_password: EditText get() = findViewById(R.id.et_password)
val Activity.qib_password_op: QMUIAlphaImageButton get() = findViewById(R.id.qib_password_op)
/**
 * These are separate ids from et_password and qib_password_op.
 */
val Activity.et_password1: EditText get() = findViewById(R.id.et_password1)
val Activity.qib_password_op1: QMUIAlphaImageButton get() = findViewById(R.id.qib_password_op1)
val Activity.qib_register: QMUIAlphaImageButton get() = findViewById(R.id.qib_register)
val Activity.qib_agree: QMUIAlphaImageButton get() = findViewById(R.id.qib_agree)
val Activity.tv_agreement: TextView get() = findViewById(R.id.tv_agreement)
