/*
 * Binds one media item per list row, showing a cover, a name and an info line, and lets the user
 * select rows up to a configured maximum. Every bind resets the row's selection widgets from the
 * shared selectedItems list, so what a row shows always comes from that list and not from any
 * earlier state of the reused view. Each click handler changes selectedItems and then refreshes
 * the rows whose numbering or mark depends on it. When the list is full and the maximum is one, a
 * new pick replaces the old one; for any other maximum the listener is told the limit was reached.
 */
package app.media.picker.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.image.loader.ImageLoader
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import common.res.ContextColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows are built from the row layout; parameter fixes the display mode and the maximum, and
 * listener gets preview and limit events.
 */
class MediaPickerRowAdapter(parameter: MediaPickerParameter, listener: PickerListener)
    : BasePickerAdapter(parameter, listener, R.layout.media_picker_item_row) {
    /**
     * Formats the modified time as year, month and day joined by dots for the info line.
     */
    val dateFormat = SimpleDateFormat("yyyy.MM.dd", Locale.CHINA)

    override fun convert(holder: BaseViewHolder, item: MediaModel) {
        val cover = holder.getView<QMUIRadiusImageView2>(R.id.mediaPicker_cover)

        // type 3 is audio, type 2 is video
        if (item.type == 3) {
            // Audio rows get no image load; the cover is cleared of a recycled row's image and only
            // tinted, and only when a colour other than the primary default was configured.
            cover.setImageDrawable(null)
            if (parameter.audioIconColorRes != R.color.colorPrimary) {
                cover.setColorFilter(
                    ContextColors.ResHelper.getColor(
                        context,
                        parameter.audioIconColorRes
                    )
                )
            }
        } else {
            cover.clearColorFilter()
            ImageLoader.with(context).load(item.path)
                .into(cover)
        }
        holder.setText(R.id.mediaPicker_name, item.name)

        // The info line is duration for audio and video, or width x height for other types, then
        // date, then size, joined by two tabs; a 1920 by 1080 image gives "1920x1080", a tab pair,
        // the date, a tab pair, then the size.
        val buffer = StringBuffer()
        if (item.type == 2 || item.type == 3) {
            buffer.append(item.durationTransform)
                .append("\t\t")
        } else {
            buffer.append(item.width).append("x").append(item.height)
                .append("\t\t")
        }
        // Date(long) reads lastModifed as milliseconds since the epoch.
        buffer.append(dateFormat.format(Date(item.lastModifed))).append("\t\t").append(item.sizeTransform)
        holder.setText(R.id.mediaPicker_info, buffer.toString())

        val itemLayout = holder.getView<ConstraintLayout>(R.id.mediaPicker_item)
        val checkBox = holder.getView<CheckBox>(R.id.mediaPicker_check)
        val checkMask = holder.getView<View>(R.id.mediaPicker_check_mask)
        val numOval = holder.getView<TextView>(R.id.mediaPicker_num_oval)
        val audioOp = holder.getView<ImageView>(R.id.mediaPicker_audio_op)
        if (parameter.isLight) {
            holder.setTextColor(R.id.mediaPicker_name, Color.WHITE)
            checkBox.buttonTintList = ColorStateList.valueOf(Color.WHITE)
            numOval.setBackgroundResource(R.drawable.media_picker_bg_check_num_oval)
        }

        // Views are reused by the list, so all selection widgets are hidden here and only the ones
        // this mode needs are shown again below.
        checkBox.visibility = View.GONE
        checkMask.visibility = View.GONE
        audioOp.visibility = View.GONE
        checkBox.isChecked = selectedItems.contains(item)
        numOval.visibility = View.GONE
        // The shown number is the item's place in selection order plus one: an item third in
        // selectedItems shows "3", and an unselected item (index -1) shows nothing.
        var index = selectedItems.indexOf(item)
        numOval.text = if (index < 0) "" else (index + 1).toString()

        if (item.type == 3) {
            audioOp.visibility = View.VISIBLE
            // The pause icon marks only the row whose position equals playingPosition; every other
            // audio row shows play.
            audioOp.setImageResource(
                if (playingPosition == getItemPosition(item)) R.drawable.media_picker_pause else R.drawable.media_picker_play
            )
        }

        // In preview mode a tap on the row opens the preview, so selecting needs its own target:
        // the number oval or the check mask.
        if (parameter.needPreview) {
            itemLayout.setOnClickListener {
                listener.onPreview(cover, item)
            }
            if (parameter.showNum) {
                numOval.visibility = View.VISIBLE
                numOval.setOnClickListener {
                    if (selectedItems.contains(item)) {
                        index = selectedItems.indexOf(item)
                        // The handler reuses the captured index var, so it must be looked up again
                        // here because the list may have changed since bind.
                        selectedItems.removeAt(index)
                        // renumber the selections that followed the removed one
                        for (i in index until selectedItems.size) {
                            // For example, with selection [A, B, C] removing A moves B and C to
                            // places 0 and 1; this loop refreshes their rows so they show 1 and 2.
                            notifyItemChanged(getItemPosition(selectedItems[i]))
                        }
                        numOval.text = ""
                    } else if (selectedItems.size < parameter.max) {
                        selectedItems.add(item)
                        // The new item goes to the end, so its number is the new size: with two
                        // picks already it shows 3.
                        numOval.text = selectedItems.size.toString()
                    } else {
                        // Reaching this branch means size >= max; with max 1 that guarantees
                        // selectedItems[0] exists. With max 0 no item can be added and the
                        // listener is told every time.
                        if (parameter.max == 1) {
                            val lastPos = getItemPosition(selectedItems[0])
                            selectedItems.clear()
                            selectedItems.add(item)
                            // The previously picked row is refreshed so its number or check
                            // disappears; this row is updated directly below.
                            notifyItemChanged(lastPos)
                            numOval.text = selectedItems.size.toString()
                        } else {
                            listener.onMaxExceeded()
                        }
                    }
                }
            } else {
                // The mask is shown over the checkbox and takes the taps, so a tap toggles
                // selection instead of reaching the row's preview handler.
                checkBox.visibility = View.VISIBLE
                checkMask.visibility = View.VISIBLE
                checkMask.setOnClickListener {
                    if (selectedItems.contains(item)) {
                        index = selectedItems.indexOf(item)
                        selectedItems.removeAt(index)
                        // renumber the selections that followed the removed one
                        for (i in index until selectedItems.size) {
                            notifyItemChanged(getItemPosition(selectedItems[i]))
                        }
                        checkBox.isChecked = false
                    } else if (selectedItems.size < parameter.max) {
                        selectedItems.add(item)
                        checkBox.isChecked = true
                    } else {
                        if (parameter.max == 1) {
                            val lastPos = getItemPosition(selectedItems[0])
                            selectedItems.clear()
                            selectedItems.add(item)
                            notifyItemChanged(lastPos)
                            checkBox.isChecked = true
                        } else {
                            listener.onMaxExceeded()
                        }
                    }
                }
            }
        } else {
            // Without preview the whole row toggles selection; only one of checkbox and number
            // oval is visible, but both are updated so either mode stays consistent.
            if (parameter.showNum) {
                numOval.visibility = View.VISIBLE
            } else {
                checkBox.visibility = View.VISIBLE
            }
            itemLayout.setOnClickListener {
                if (selectedItems.contains(item)) {
                    index = selectedItems.indexOf(item)
                    selectedItems.removeAt(index)
                    // renumber the selections that followed the removed one
                    for (i in index until selectedItems.size) {
                        notifyItemChanged(getItemPosition(selectedItems[i]))
                    }
                    checkBox.isChecked = false
                    numOval.text = ""
                } else if (selectedItems.size < parameter.max) {
                    selectedItems.add(item)
                    checkBox.isChecked = true
                    numOval.text = selectedItems.size.toString()
                } else {
                    if (parameter.max == 1) {
                        val lastPos = getItemPosition(selectedItems[0])
                        selectedItems.clear()
                        selectedItems.add(item)
                        notifyItemChanged(lastPos)
                        checkBox.isChecked = true
                        numOval.text = selectedItems.size.toString()
                    } else {
                        listener.onMaxExceeded()
                    }
                }
            }
        }
    }
}
