/*
 * Popup with a year-month-day wheel that returns the chosen date as text through IClickListener.
 * initView sets the wheel's range and default date, then wires the two buttons. The cancel button
 * reports an empty string, the confirm button reports the selected date, and both dismiss the
 * popup afterwards. The listener must be set before a button is pressed, or the result is dropped.
 */
package com.multi.type.rcd.view

import android.content.Context
import android.view.View
import androidx.annotation.LayoutRes
import app.ui.feature.page.binding.DateWheelLayoutBinding
import app.util.click.singleClick
import app.module.core.base.BasePopupWindow
import com.multi.type.rcd.R
import com.github.gzuliyujiang.wheelpicker.annotation.DateMode
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import java.util.Calendar

/**
 *日期选择
 */
class DatePopupWindow(context: Context) : BasePopupWindow<DateWheelLayoutBinding>(context) {
    internal var mListener: IClickListener? = null
    interface IClickListener {
        fun onResult(date: String)
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.date_layout
    }

    override fun getDarkViewId(): Int {
        return mBinding.actionLayout.id
    }

    override fun initAnimStyle(context: Context) {
        super.initAnimStyle(context)
        setAnimStyleDown(context, mBinding.linearLayout)
    }

    override fun initView() {
        super.initView()
        mBinding.dateWheelLayout.setDateMode(DateMode.YEAR_MONTH_DAY)
        // The selectable range runs from 80 years before the current date to 5 years ahead, and
        // the wheel starts on today.
        mBinding.dateWheelLayout.setRange(yearOnBefore(80), DateEntity.yearOnFuture(5))
        mBinding.dateWheelLayout.setDefaultValue(DateEntity.today())
        //取消选择日期:
        mBinding.startTextView.singleClick({
            mListener?.onResult("")
            dismiss()
        })
        //完成选择日期:
        mBinding.endTextView.singleClick({
            // The parts are joined as plain numbers, so month 3 and day 7 give a string ending in
            // "-3-7", with no zero padding.
            val date = "${mBinding.dateWheelLayout.selectedYear}-${mBinding.dateWheelLayout.selectedMonth}-${mBinding.dateWheelLayout.selectedDay}"
            mListener?.onResult(date)
            dismiss()
        })
    }

    fun setIClickListener(listener: IClickListener?) {
        mListener = listener
    }

    override fun showAsDropDown(anchor: View) {
        setAnimStyleDown(context, mBinding.linearLayout)
        super.showAsDropDown(anchor)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        setAnimStyleDown(context, mBinding.linearLayout)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    fun yearOnBefore(years: Int) :DateEntity{
        // Starts from now and moves the year back while keeping month and day; yearOnBefore(80)
        // supplies the lower bound used by initView.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR,-years)
        return DateEntity.target(calendar)
    }
}
