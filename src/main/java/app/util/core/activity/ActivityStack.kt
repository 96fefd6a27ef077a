package app.util.core.activity

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's live activities in the order they came to the front; register() once at the main
 * screen's start (FuncSwitchUtils.load), then topActivity() is the one the user sees.
 */
object ActivityStack : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()
    private var app: Application? = null

    fun register(app: Application) {
        // Registering the same Application again is ignored, so lifecycle callbacks are never
        // added twice.
        if (this.app === app) return
        this.app = app
        // Activities created before this call are not in the list until they are resumed.
        activities.clear()
        app.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun topActivity(): Activity = activities.last()

    private fun toFront(activity: Activity) {
        // Removing first keeps each activity in the list once, at the end.
        activities.remove(activity)
        activities.add(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = toFront(activity)
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) = toFront(activity)
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
