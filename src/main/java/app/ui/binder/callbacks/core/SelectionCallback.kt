package app.ui.binder.callbacks.core

import android.widget.CalendarView

class SelectionCallback: CalendarView.OnDateChangeListener {
    /**
     * Forwards year, month and day unchanged; CalendarView months count from zero, so May arrives
     * as 4.
     */
    lateinit var host: (CalendarView?, Int, Int, Int) -> Unit

    override fun onSelectedDayChange(frame: CalendarView?,
                                     year: Int, month: Int, dayOfMonth: Int) {
        host(frame, year,
                month, dayOfMonth)
    }
}
