/*
 * Binds each row of the media picker grid with a cover image (cleared for audio), a duration label
 * for types 2 and 3, a play or pause icon for type 3, and selection markers. Selection state is
 * the selectedItems list shared from SelectionAdapter, and an item's 1-based place in that list is
 * the number it shows. Tap listeners set in convert add items to or remove them from that list.
 * They update the tapped row's views directly and call notifyItemChanged on other rows whose
 * numbers or marks changed. parameter.needPreview and parameter.showNum choose one of four control
 * layouts, and parameter.max caps the list; with max 1 a new tap swaps the choice instead of being
 * refused.
 */
package app.media.picker.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.graphics.drawable.GradientDrawable
import app.image.loader.ImageLoader
import app.common.util.display.DimenUtil
import compat.content.ContextColors

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.R
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2

class MediaPickerAdapter(
    parameter: MediaPickerParameter,
    listener: SelectionCallback
) : SelectionAdapter(parameter, listener, R.layout.media_picker_item) {

    override fun convert(helper: BaseViewHolder, item: MediaModel) {
        val position = getItemPosition(item)
        val coverView = helper.getView(R.id.mediaPicker_cover) as QMUIRadiusImageView2
        // Audio items (type 3) load no thumbnail, so a recycled cover is cleared of the last item's
        // image; other items drop the audio tint before loading theirs.
        if (item.type == 3) {
            coverView.setImageDrawable(null)
            if (parameter.audioIconColorRes != R.color.colorPrimary) {
                coverView.setColorFilter(ContextColors.ResHelper.getColor(context,
                    parameter.audioIconColorRes
                ))
            }
        } else {
            coverView.clearColorFilter()
            ImageLoader
                .with(context)
                .load(item.path)
                .into(coverView)
        }

        // Only types 2 and 3 show a duration; other types get an empty string so a recycled row
        // loses the previous item's text.
        if (item.type == 2 || item.type == 3) {
            helper.setText(R.id.mediaPicker_duration, item.durationTransform)
        } else {
            helper.setText(R.id.mediaPicker_duration, "")
        }

        val view = helper.getView(R.id.mediaPicker_check) as CheckBox
        val viewMask = helper.getView(R.id.mediaPicker_check_mask)
        val textNumView = helper.getView(R.id.mediaPicker_num) as TextView
        val textNumOvalView = helper.getView(R.id.mediaPicker_num_oval) as TextView
        val audioIconView = helper.getView(R.id.mediaPicker_audio_op) as ImageView
        // Holders are recycled, so every selection view starts hidden here; the mode branches
        // below make visible only the views their mode uses.
        view.visibility = View.GONE
        viewMask.visibility = View.GONE
        audioIconView.visibility = View.GONE
        view.isChecked = selectedItems.contains(item)
        textNumView.visibility = View.GONE
        textNumOvalView.visibility = View.GONE
        // indexOf is 0-based and -1 when the item is unselected, while the label is 1-based, so
        // the third selected item shows 3 and an unselected one shows nothing.
        val num = selectedItems.indexOf(item)
        textNumView.text = if (num < 0) "" else "${num + 1}"
        textNumOvalView.text = if (num < 0) "" else "${num + 1}"
        // The badge background is cast to GradientDrawable, and its border is redrawn 1 dp wide in
        // numBorderColorRes on every bind.
        val drawable = textNumView.background as GradientDrawable
        drawable.setStroke(
            DimenUtil.dpToPx(context, 1),
            ContextColors.ResHelper.getColor(context,
                parameter.numBorderColorRes
            )
        )
        textNumView.background = drawable

        if (item.type == 3) {
            audioIconView.visibility = View.VISIBLE
            // The pause icon marks the row at checkedPosition and every other audio row shows
            // play; setting checkedPosition rebinds both the old and new rows so the icons swap.
            if (currentPosition() == position) {
                audioIconView.setImageResource(R.drawable.media_picker_pause)
            } else {
                audioIconView.setImageResource(R.drawable.media_picker_play)
            }
        }

        // With preview on, tapping the cover opens a preview and selection moves to a separate
        // control: the oval number when showNum is set, else the check mask.
        if (parameter.needPreview) {
            coverView.setOnClickListener { listener.onPreview(coverView, item) }
            if (parameter.showNum) {
                textNumOvalView.visibility = View.VISIBLE
                textNumOvalView.setOnClickListener {
                    // Tapping a selected item removes it; tapping an unselected one adds it if the
                    // list is below max, replaces the only choice when max is 1, or reports the
                    // limit otherwise.
                    if (selectedItems.contains(item)) {
                        val preIndex = selectedItems.indexOf(item)
                        selectedItems.removeAt(preIndex)
                        // Items after the removed one each move up one place, so their rows are
                        // rebound to show new numbers; removing A from [A, B, C] renumbers B to 1
                        // and C to 2.
                        for (postIndex in preIndex until selectedItems.size) {
                            notifyItemChanged(getItemPosition(selectedItems[postIndex]))
                        }

                        textNumOvalView.text = ""
                    } else if (selectedItems.size < parameter.max) {
                        selectedItems.add(item)
                        // The item was appended at the end, so its number equals the new list
                        // size.
                        textNumOvalView.text = "${selectedItems.size}"
                    } else if (parameter.max == 1) {
                        // This branch runs only when max is 1 and the list is full, so index 0
                        // exists; the old row is refreshed to clear its marker while this row is
                        // updated directly.
                        val preIndex = getItemPosition(selectedItems[0])
                        selectedItems.clear()
                        selectedItems.add(item)

                        notifyItemChanged(preIndex)
                        textNumOvalView.text = "${selectedItems.size}"
                    } else {
                        listener.onMaxReached()
                    }
                }
            } else {
                view.visibility =  View.VISIBLE
                viewMask.visibility = View.VISIBLE
                // Same selection rules as the oval number, but shown through the checkbox instead
                // of a number.
                viewMask.setOnClickListener {
                    if (selectedItems.contains(item)) {
                        val preIndex = selectedItems.indexOf(item)
                        selectedItems.removeAt(preIndex)
                        for (postIndex in preIndex until selectedItems.size) {
                            notifyItemChanged(getItemPosition(selectedItems[postIndex]))
                        }
                        view.isChecked = false
                    } else if (selectedItems.size < parameter.max) {
                        selectedItems.add(item)
                        view.isChecked = true
                    } else if (parameter.max == 1) {
                        val preIndex = getItemPosition(selectedItems[0])
                        selectedItems.clear()
                        selectedItems.add(item)

                        notifyItemChanged(preIndex)
                        view.isChecked = true
                    } else {
                        listener.onMaxReached()
                    }
                }
            }
        } else {
            // Without preview, showNum shows the badge only on selected items; otherwise the
            // checkbox is always visible and reflects selection.
            if (parameter.showNum) {
                if (selectedItems.contains(item)) {
                    textNumView.visibility = View.VISIBLE
                } else {
                    textNumView.visibility = View.GONE
                }
            } else {
                view.visibility = View.VISIBLE
            }
            // Here the cover itself toggles selection, following the same add, remove, swap and
            // limit rules as the preview controls.
            coverView.setOnClickListener {
                if (selectedItems.contains(item)) {
                    val preIndex = selectedItems.indexOf(item)
                    selectedItems.removeAt(preIndex)
                    for (postIndex in preIndex until selectedItems.size) {
                        notifyItemChanged(getItemPosition(selectedItems[postIndex]))
                    }
                    view.isChecked = false
                    textNumView.visibility = View.GONE
                } else if (selectedItems.size < parameter.max) {
                    selectedItems.add(item)
                    view.isChecked = true
                    textNumView.text = "${selectedItems.size}"
                    if (parameter.showNum) {
                        textNumView.visibility = View.VISIBLE
                    }
                } else if (parameter.max == 1) {
                    val preIndex = getItemPosition(selectedItems[0])
                    selectedItems.clear()
                    selectedItems.add(item)

                    notifyItemChanged(preIndex)
                    view.isChecked = true
                    textNumView.text = "${selectedItems.size}"
                    if (parameter.showNum) {
                        textNumView.visibility = View.VISIBLE
                    }
                } else {
                    listener.onMaxReached()
                }
            }
        }

    }


}
