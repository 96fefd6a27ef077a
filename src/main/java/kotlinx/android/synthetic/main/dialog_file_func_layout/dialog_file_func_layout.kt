// The views of layout dialog_file_func_layout as the Kotlin Android Extensions plugin exposed
// them (that plugin is gone from current Kotlin): looked up on the dialog.
package kotlinx.android.synthetic.main.dialog_file_func_layout

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.multi.type.rcd.R

/**
 * These are looked up on the dialog, so they work only after its content view is set.
 */
val Dialog.ivClose: View get() = findViewById(R.id.ivClose)
val Dialog.tvReadText: TextView get() = findViewById(R.id.tvReadText)
val Dialog.tvCopyText: TextView get() = findViewById(R.id.tvCopyText)
val Dialog.tvShareAudio: TextView get() = findViewById(R.id.tvShareAudio)
val Dialog.tvShareText: TextView get() = findViewById(R.id.tvShareText)
val Dialog.tvRename: TextView get() = findViewById(R.id.tvRename)
val Dialog.tvDelete: TextView get() = findViewById(R.id.tvDelete)
