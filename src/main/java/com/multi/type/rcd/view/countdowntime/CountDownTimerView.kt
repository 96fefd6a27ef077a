/*
 * Keeps the time left in currentMills and renders it as text through show. setDownTime sets and
 * shows a value, startDownTimer counts it down with an Android CountDownTimer that ticks each
 * second, and cancelDownTimer stops it. Each tick stores the remaining milliseconds and redraws;
 * on finish the view shows zero before calling the listener.
 */
package com.multi.type.rcd.view.countdowntime

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.util.Locale

/**
 * Shows the time left as HH:mm:ss, counting down each second; the listener hears when it reaches 0.
 */
class CountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun interface DownTimerListener {
        fun onFinish()
    }

    /** The time left, in milliseconds. */
    var currentMills = 0L
        private set
    private var listener: DownTimerListener? = null
    private var timer: CountDownTimer? = null

    fun setDownTime(mills: Long) {
        currentMills = mills.coerceAtLeast(0)
        show()
    }

    fun setDownTimerListener(listener: DownTimerListener) {
        this.listener = listener
    }

    fun startDownTimer() {
        // Cancelling first keeps a second start from running two timers. Because each tick updates
        // currentMills, cancelling and then starting again resumes from the last tick.
        cancelDownTimer()
        if (currentMills <= 0) return
        timer = object : CountDownTimer(currentMills, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                currentMills = millisUntilFinished
                show()
            }

            override fun onFinish() {
                currentMills = 0
                show()
                listener?.onFinish()
            }
        }.start()
    }

    fun cancelDownTimer() {
        timer?.cancel()
        timer = null
    }

    private fun show() {
        val s = currentMills / 1000
        // Hours do not wrap at 24, and partial seconds are dropped: 90061000 ms is 90061 s, shown
        // as 25:01:01, and 1999 ms shows 00:00:01.
        text = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
    }
}
