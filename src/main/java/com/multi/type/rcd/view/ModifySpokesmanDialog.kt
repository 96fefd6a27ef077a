package com.multi.type.rcd.view

import android.content.Context
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import app.main.common.base.adapter.SpokesmanAdapter
import app.module.core.base.BaseBottomSheetDialog
import app.util.click.singleClick
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.SpokesmanModel
import com.multi.type.rcd.entity.TxtContentModel
import kotlinx.android.synthetic.main.dialog_modify_spokesman_layout.*

class ModifySpokesmanDialog(
    var mContext: Context,
    private val listSpokesman: MutableList<SpokesmanModel>,
    private val listTxtContent: MutableList<TxtContentModel>,
    private val mListener: IClickListener?
) : BaseBottomSheetDialog(mContext) {

    private fun initAdapter() {
        val mAdapter = SpokesmanAdapter()
        rvSpokesman.layoutManager = LinearLayoutManager(mContext)
        rvSpokesman.adapter = mAdapter
        mAdapter.setList(listSpokesman)
    }

    override val contentViewId: Int
        get() = R.layout.dialog_modify_spokesman_layout

    override fun initView() {
        initAdapter()
        tvCommit.singleClick({
            // The dialog is dismissed before the rename and callback run, so they run even though
            // the dialog is already closing.
            this.dismiss()
            // Txt entries are changed in place, and the same list is passed to the listener.
            // Each line is matched by the speaker it had before any rename, so a line renamed to
            // a later entry's old name (or a swap) is not renamed twice.
            val oldSpokesmen = listTxtContent.map { it.spokesman }
            listSpokesman.forEach { spokesman ->
                listTxtContent.forEachIndexed { i, txt ->
                    if (TextUtils.equals(spokesman.spokesmanOld, oldSpokesmen[i])) {
                        // A blank new name keeps the old speaker rather than clearing it.
                        if (!TextUtils.isEmpty(spokesman.spokesmanNew)) {
                            txt.spokesman = spokesman.spokesmanNew
                        }
                    }
                }
            }
            mListener?.doModify(listTxtContent)
        })
        ivClose.singleClick({ this.dismiss() })
    }

    interface IClickListener {
        fun doModify(listTxtContent: MutableList<TxtContentModel>)
    }

    override fun isCancelable(): Boolean {
        return true
    }
}
