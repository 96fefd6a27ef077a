// The views of the crop screen's layout (activity_toolbox_crop) that CropActivity reads through
// Kotlin synthetic properties.
package kotlinx.android.synthetic.main.activity_toolbox_crop

import android.app.Activity
import com.multi.type.rcd.R
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * topBar is declared in several of these packages. A file importing two of them must alias one.
 */
val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.qib_crop: QMUIAlphaImageButton get() = findViewById(R.id.qib_crop)
val Activity.qib_delete: QMUIAlphaImageButton get() = findViewById(R.id.qib_delete)
