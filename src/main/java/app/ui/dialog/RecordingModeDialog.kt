/*
 * Shows the recording modes from RecordingMode.getData() as a list in a bottom-anchored dialog and
 * passes the tapped mode to the check callback. The adapter binds each mode's icon, mode, des and
 * track into one row, and its item click goes to onItemClick. Everything is wired in init, so the
 * list is ready as soon as the dialog is constructed.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.click.ClickFilter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.RecordingMode

internal class RecordingModeDialog constructor(context: Context, check: (RecordingMode) -> Unit) : Dialog(context, R.style.MedalDialog) {
    init {
        setContentView(R.layout.layout_dialog_recording_mode)
        val adapter: BaseQuickAdapter<RecordingMode, BaseViewHolder> =
            object : BaseQuickAdapter<RecordingMode, BaseViewHolder>(R.layout.list_item_recording_mode, RecordingMode.getData()) {
                override fun convert(helper: BaseViewHolder, item: RecordingMode) {
                    helper.setImageResource(R.id.iv_image, item.icon)
                    helper.setText(R.id.tv_title, item.mode)
                    helper.setText(R.id.tv_des, item.des)
                    helper.setText(R.id.tv_select, item.track)
                }
            }
        adapter.setOnItemClickListener { _, _, position -> onItemClick(check, adapter, position) }
        val rv_list = findViewById<RecyclerView>(R.id.rv_list)
        rv_list.layoutManager = LinearLayoutManager(context)
        rv_list.adapter = adapter
        // Full width with height wrapping the list.
        getWindow()?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        getWindow()?.setGravity(Gravity.BOTTOM)
        getWindow()?.setWindowAnimations(R.style.bottomDialogAnim)
    }

    fun onItemClick(check: (RecordingMode) -> Unit, adapter: BaseQuickAdapter<RecordingMode, BaseViewHolder>, position: Int) {
        // Clicks that ClickFilter reports as too fast are dropped, so a quick double tap does not
        // run the callback twice.
        if (ClickFilter.isFastClick()) {
            return
        }
        // The dialog is dismissed first; check then receives the mode at the tapped position.
        dismiss()
        check.invoke(adapter.getItem(position))
    }
}
