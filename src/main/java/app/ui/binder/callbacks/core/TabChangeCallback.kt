/*
 * Forwards the id of each newly selected tab to context.
 */
package app.ui.binder.callbacks.core

import android.widget.TabHost

class TabChangeCallback: TabHost.OnTabChangeListener {
    lateinit var context: (String?) -> Unit

    override fun onTabChanged(tabId: String?) {
        context(tabId)
    }
}
