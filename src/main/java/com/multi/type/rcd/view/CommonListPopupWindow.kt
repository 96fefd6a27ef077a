/*
 * Drop-down popup that lists CommonModel items in a RecyclerView and reports the tapped item to
 * one listener. The constructor fills the list at once through initData, so it relies on mBinding
 * having been set up by the base class constructor. A tap calls the listener and then dismisses
 * the popup. refreshSelectedItem rewrites the selection flags on the shared model objects and
 * rebinds the adapter. The width, background and show methods style the popup before it appears.
 */
package com.multi.type.rcd.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import app.main.common.base.adapter.CommonModelAdapter
import app.ui.feature.page.binding.RecyclerLayoutBinding
import app.module.core.base.BasePopupWindow
import com.multi.type.rcd.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.multi.type.rcd.entity.CommonModel
import com.multi.type.rcd.entity.ListItemDecoration

class CommonListPopupWindow(context: Context, private val listData: List<CommonModel>) :
    BasePopupWindow<RecyclerLayoutBinding>(context) {
    /**
     * Optional; when it is null, a tap still dismisses the popup.
     */
    private var mListener: ItemClickListener? = null
    private var adapter: CommonModelAdapter? = null
    interface ItemClickListener {
        fun onItemClick(popWindow: CommonListPopupWindow, adapter: BaseQuickAdapter<*, *>, view: View, position: Int)
    }

    init {
        initData()
    }

    @LayoutRes
    override fun getLayoutId(): Int  = R.layout.recycler_layout
    override fun getDarkViewId(): Int  = mBinding.linearLayout.id

    override fun initAnimStyle(context: Context) {
        super.initAnimStyle(context)
      setAnimStyleDown(context,mBinding.constraintLayout)
    }

    override fun initView() {
        super.initView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initData(){
        adapter = CommonModelAdapter()
        mBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        mBinding.recyclerView.addItemDecoration(ListItemDecoration(context))
        mBinding.recyclerView.adapter = adapter
        adapter?.setOnItemClickListener { adapter, v, position ->
            mListener?.onItemClick(this,adapter,v,position)
            // Dismissal comes after the callback, so the listener runs while the popup is still
            // showing.
            dismiss()
        }
        // The adapter gets a copy of the list, but its items are the same objects held in
        // listData.
        adapter?.setNewData(listData.toMutableList())
    }
    fun refreshSelectedItem(id:Int){
        if(listData.isNullOrEmpty())return
        listData.forEach {
            // Only items whose id equals the argument end up selected. Several are selected if ids
            // repeat, and none if no id matches.
            it.isSelect = it.id==id
        }
        adapter?.setNewData(listData.toMutableList())
    }
    fun setItemClickListener(listener: ItemClickListener?) {
        mListener = listener
    }
    fun setPopupWindowBackground(resId: Int): CommonListPopupWindow {
        // A resource id of zero or less leaves the current background unchanged.
        if (resId>0){
            mBinding.constraintLayout.setBackgroundResource(resId)
        }
        return this
    }
    fun setViewWidth(width: Int): CommonListPopupWindow {
        mBinding.constraintLayout.layoutParams = LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        return this
    }
    override fun showAsDropDown(anchor: View) {
        // Applies the downward animation style again before every show.
        setAnimStyleDown(context,mBinding.constraintLayout)
        super.showAsDropDown(anchor)
    }
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        setAnimStyleDown(context,mBinding.constraintLayout)
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
