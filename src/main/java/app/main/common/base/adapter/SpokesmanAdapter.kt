/*
 * Lists pairs of speaker names, showing each original name as text and its replacement in an
 * EditText. Edits are written back into the bound item's spokesmanNew. Because row views are
 * reused, the active watcher is stored in the EditText's tag so the next bind can detach it first.
 */
package app.main.common.base.adapter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.SpokesmanModel

class SpokesmanAdapter : BaseQuickAdapter<SpokesmanModel, BaseViewHolder>(R.layout.item_spokesman) {
    override fun convert(holder: BaseViewHolder, item: SpokesmanModel) {
        holder.setText(R.id.tvSrcSpokesman, item.spokesmanOld)


        //多次复用UI混乱
        val etSpokesman  = holder.getView<EditText>(R.id.etSpokesman)

        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                item.spokesmanNew = text
                data[holder.layoutPosition] = item
            }

        }

        // Detaching first stops setText from firing the previous item's watcher and copying this
        // item's text into the old item.
        if (etSpokesman.tag is TextWatcher) {
            etSpokesman.removeTextChangedListener(etSpokesman.tag as TextWatcher)
        }
        etSpokesman.setText(item.spokesmanNew)
        // The watcher is attached after setText, so loading the stored value does not count as an
        // edit.
        etSpokesman.addTextChangedListener(textWatcher)
        etSpokesman.tag = textWatcher
        etSpokesman.setSelection(etSpokesman.text.length)
    }
}
