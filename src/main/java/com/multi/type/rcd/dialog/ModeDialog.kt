package com.multi.type.rcd.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.RecordingMode
import app.util.click.ClickFilter

/**
 * Lists the modes from RecordingMode.getData() in a full-width window attached to the bottom of
 * the screen. A tapped row closes the dialog and then hands the tapped RecordingMode to the check
 * callback.
 */
class ModeDialog(context: Context, check: (RecordingMode) -> Unit) : Dialog(context, R.style.style_dialog) {

    init {
        setContentView(R.layout.dialog_for_mode)

        val adapter = object : BaseQuickAdapter<RecordingMode, BaseViewHolder>(R.layout.item_for_mode, RecordingMode.getData()) {
            override fun convert(holder: BaseViewHolder, item: RecordingMode) {
                holder.setImageResource(R.id.icon, item.icon)
                holder.setText(R.id.mode, item.mode)
                holder.setText(R.id.des, item.des)
                holder.setText(R.id.track, item.track)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            if (ClickFilter.isFastClick()) return@setOnItemClickListener
            // The dialog is dismissed before the callback runs, so the caller reacts after the
            // dialog has started closing.
            dismiss()
            check.invoke(adapter.getItem(position))
        }
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The window is sized, placed and animated after setContentView; the null-safe calls
        // simply skip these steps when the dialog has no window.
        window?.setLayout(MATCH_PARENT, WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.dialogAnim)
    }
}
