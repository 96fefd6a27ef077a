// Stand-in for UpdateAppUtils (update.UpdateAppUtils): shows an update dialog with a title and the
// version text over the current Activity; "update" opens the apk URL with ACTION_VIEW.
// init(Context) must run first (from the Application) so the current Activity is known.
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import model.UpdateConfig
import java.lang.ref.WeakReference

object UpdateAppUtils {

    private var currentActivity: WeakReference<Activity>? = null
    private var application: Application? = null
    private var apkUrl = ""
    private var title: CharSequence = ""
    private var content: CharSequence = ""
    private var config = UpdateConfig()

    @JvmStatic
    fun getInstance(): UpdateAppUtils = this

    @JvmStatic
    fun init(context: Context) {
        val app = context.applicationContext as Application
        if (application === app) return
        application = app
        app.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityResumed(activity: Activity) {
                    currentActivity = WeakReference(activity)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
                override fun onActivityDestroyed(activity: Activity) {}
            })
    }

    fun apkUrl(apkUrl: String): UpdateAppUtils {
        this.apkUrl = apkUrl
        return this
    }

    fun updateTitle(title: CharSequence): UpdateAppUtils {
        this.title = title
        return this
    }

    fun updateContent(content: CharSequence): UpdateAppUtils {
        this.content = content
        return this
    }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils {
        this.config = config
        return this
    }

    fun update() {
        check(application != null) { "UpdateAppUtils.init(Context) has not been called" }
        val activity = currentActivity?.get()
        if (activity == null || activity.isFinishing) return
        val url = apkUrl
        // The button only hands the URL to ACTION_VIEW, unlike UpdateAppUtils, which downloads and
        // installs the apk itself.
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(content)
            .setCancelable(!config.force)
            .setPositiveButton("立即更新") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        if (!config.force) {
            builder.setNegativeButton("暂不更新", null)
        }
        builder.show()
    }
}
