/*
 * Base for bottom sheet dialogs: subclasses supply a layout id, an initView hook and a cancel
 * flag, and may override the draggable, fixed-height and peek-height values. onCreate sets the
 * layout before calling initView so that view lookups there succeed. onStart then applies the
 * height values to the sheet's behavior and to the window, and sets both cancel flags from
 * isCancelable().
 */
package app.module.core.base

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.multi.type.rcd.R

abstract class BaseBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.BottomSheetDialog) {
    private fun changePeekHeight() {
        val peekHeight = peekHeight
        // With the default peekHeight of -1 this block is skipped; e.g. peekHeight 600 sets the
        // peek to 600 and, when isFixHeight, the sheet view's height to 600.
        if (peekHeight > 0) {
            val view = findViewById<View>(R.id.design_bottom_sheet)
            if (view != null) {
                val from = BottomSheetBehavior.from(view)
                from.isDraggable = isDraggable
                from.peekHeight = peekHeight
                from.maxWidth = Resources.getSystem().displayMetrics.widthPixels
                val layoutParams = view.layoutParams
                if (isFixHeight) {
                    layoutParams.height = peekHeight
                }
                view.layoutParams = layoutParams
            }
        }
    }

    abstract fun initView()
    abstract val contentViewId: Int
    abstract fun isCancelable(): Boolean
    open val isDraggable: Boolean
        get() = false
    open val isFixHeight: Boolean
        get() = true
    open val peekHeight: Int
        get() = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentViewId)
        initView()
    }

    override fun onStart() {
        super.onStart()
        changePeekHeight()
        val window = window
        if (window != null) {
            // -1 is MATCH_PARENT width; the height is peekHeight, so the default -1 also fills the
            // height.
            window.setLayout(-1, peekHeight)
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setCanceledOnTouchOutside(isCancelable())
            setCancelable(isCancelable())
        }
    }
}
