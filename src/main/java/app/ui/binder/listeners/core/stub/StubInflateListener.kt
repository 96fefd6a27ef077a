/*
 * After inflation, hands host both the ViewStubCompat and the view it inflated; host must be set
 * before inflate runs.
 */
package app.ui.binder.listeners.core.stub

import android.view.View

import androidx.appcompat.widget.ViewStubCompat

class StubInflateListener: ViewStubCompat.OnInflateListener {
    lateinit var host: (ViewStubCompat?, View?) -> Unit

    override fun onInflate(stub: ViewStubCompat?, inflated: View?) {
        host(stub, inflated)
    }
}
