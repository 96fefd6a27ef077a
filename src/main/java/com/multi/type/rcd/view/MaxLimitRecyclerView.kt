package com.multi.type.rcd.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** The goods and coupon lists of the pay sheets; no caller sets a limit, so it measures as a RecyclerView. */
class MaxLimitRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs)
