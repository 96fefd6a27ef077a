// Stand-in for the TalkingData analytics SDK's entry class, which the app reaches under this name
// (the SDK is not served and its service is not rebuilt): it accepts set-up and events and sends
// nothing anywhere.
package app.codeless.config.db

import android.content.Context

object CodelessConfigDb {
    private var enabled = false

    @JvmStatic
    fun initialize(context: Context, appId: String, channel: String, extra: String) {
    }

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    @JvmStatic
    fun setFlushInterval(seconds: Int) {
    }

    @JvmStatic
    fun trackEvent(context: Context, eventName: String, label: String?, properties: Map<String, Any>?) {
    }
}
