// The views of dialog_modify_spokesman_layout that ModifySpokesmanDialog reads through Kotlin
// synthetic properties.
package kotlinx.android.synthetic.main.dialog_modify_spokesman_layout

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.multi.type.rcd.R

val Dialog.rvSpokesman: RecyclerView get() = findViewById(R.id.rvSpokesman)
val Dialog.tvCommit: View get() = findViewById(R.id.tvCommit)
/**
 * ivClose is also declared for dialog_file_func_layout, so importing both needs an alias.
 */
val Dialog.ivClose: View get() = findViewById(R.id.ivClose)
