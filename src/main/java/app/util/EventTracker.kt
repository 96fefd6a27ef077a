/*
 * Routes analytics through CodelessConfigDb: setUp initializes it with the app instance and the
 * channel string, enables it and sets a flush interval of 15. The track methods then send named
 * events with both extra arguments null, one picking the event name from the current user's VIP
 * status.
 */
package app.util

import app.codeless.config.db.CodelessConfigDb
import app.login.onepass.UserSession
import com.multi.type.rcd.App
import com.multi.type.rcd.R

object EventTracker {
    fun trackEvent(eventName: String) {
        CodelessConfigDb.trackEvent(App.instance, eventName, null, null)
    }

    fun setUp() {
        CodelessConfigDb.initialize(
            App.instance, "YOUR_APP_ID",
            App.instance.getString(R.string.channel), ""
        )
        CodelessConfigDb.setEnabled(true)
        CodelessConfigDb.setFlushInterval(15)
    }

    /**
     * 输出数据并按vip进行区分
     */
    fun trackVipEvent(vipEventName: String, normalEventName: String) {
        val eventName =
            if (!UserSession.instance.isVip()) normalEventName else vipEventName
        CodelessConfigDb.trackEvent(App.instance, eventName, null, null)
    }
}
