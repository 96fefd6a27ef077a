// The views of layout fragment_file as the Kotlin Android Extensions plugin exposed them (that
// plugin is gone from current Kotlin): looked up on the fragment's view.
package kotlinx.android.synthetic.main.fragment_file

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.multi.type.rcd.R
import com.multi.type.rcd.view.CloudDriveView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * requireView throws when the fragment has no view, that is before onCreateView returns or after
 * the view is destroyed.
 */
val Fragment.topBar: QMUITopBarLayout get() = requireView().findViewById(R.id.topBar)
val Fragment.tvFilterDate: TextView get() = requireView().findViewById(R.id.tvFilterDate)
val Fragment.tvFilterFileType: TextView get() = requireView().findViewById(R.id.tvFilterFileType)
val Fragment.tvFilterFormat: TextView get() = requireView().findViewById(R.id.tvFilterFormat)
val Fragment.viewFilter: View get() = requireView().findViewById(R.id.viewFilter)
/**
 * This is the only nullable one: it is null when the fragment has no view or the layout lacks the
 * id.
 */
val Fragment.cloudView: CloudDriveView? get() = view?.findViewById(R.id.cloudView)
val Fragment.recycler_file: RecyclerView get() = requireView().findViewById(R.id.recycler_file)
