/*
 * Forwards CalendarView day selections to host.
 */
package app.ui.binder.callbacks.core

import android.widget.CalendarView

class DateChangeCallback: CalendarView.OnDateChangeListener {
    lateinit var host: (CalendarView?, Int, Int, Int) -> Unit

    override fun onSelectedDayChange(view: CalendarView?,
                                     year: Int, month: Int, dayOfMonth: Int) {
        // month is zero-based, as CalendarView supplies it, so a pick in March arrives as 2.
        host(view, year,
                month, dayOfMonth)
    }
}
