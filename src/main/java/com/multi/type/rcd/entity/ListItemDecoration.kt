/*
 * Draws a horizontal divider under each visible RecyclerView child. The constructor turns the
 * height and left margin from dp into pixels once; getItemOffsets then reserves that many pixels
 * below every item, and onDrawOver paints a rectangle of the paint's color into that gap, indented
 * on the left by the margin.
 */
package com.multi.type.rcd.entity

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.multi.type.rcd.R

class ListItemDecoration @JvmOverloads constructor(context: Context, color: Int = ContextCompat.getColor(context, R.color.colorDivider), height: Int = 1, marginLeft: Int = 0) : RecyclerView.ItemDecoration() {

    /**
     * 画笔
     */
    private val mPaint = Paint()
    /**
     * 线的高度
     */
    private var lingHeight = 1
    /**
     * 离左边的空余宽度
     */
    private var lineMarginLeft = 0

    init {
        mPaint.isAntiAlias = true
        mPaint.color = color
        lingHeight = dpToPx(context, height)
        lineMarginLeft = dpToPx(context, marginLeft)
    }

    /**
     * 将dp转化为像素值
     */
    fun dpToPx(context: Context, dp: Int): Int {
        // Rounds density times dp, e.g. density 2.75 with 1 dp gives 3 pixels; 0 dp gives 0, so no
        // gap is reserved and the drawn rectangle is empty.
        return Math.round(context.resources.displayMetrics.density * dp)
    }


    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        //底部
        outRect.bottom = lingHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val count = parent.childCount
        //在每一个条目下方画一个高为lingHeight的矩形,线的颜色为mPaint的颜色
        for (i in 0 until count) {
            val view = parent.getChildAt(i)
            val params = view.layoutParams as RecyclerView.LayoutParams
            // Starting below the child's bottom margin puts the line inside the space reserved by
            // getItemOffsets.
            val top = view.bottom + params.bottomMargin
            val bottom = top + lingHeight
            val left = view.left + lineMarginLeft
            // This works out to view.left + view.width, the child's right edge, so only the left
            // end is indented.
            val right = left + view.width - lineMarginLeft
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), mPaint)
        }
    }
}
