// The views of layout activity_about_us, as the Kotlin Android Extensions plugin (which no current
// Kotlin compiler runs) would give them to the code that imports this package.
package kotlinx.android.synthetic.main.activity_about_us

import android.app.Activity
import android.widget.TextView
import com.multi.type.rcd.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Each property calls findViewById on every read and caches nothing. Reading one before
 * setContentView, or for an id the layout lacks, throws.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.tv_app_version: TextView get() = findViewById(R.id.tv_app_version)
val Activity.tv_customer_service: TextView get() = findViewById(R.id.tv_customer_service)
val Activity.tv_service_des: TextView get() = findViewById(R.id.tv_service_des)
