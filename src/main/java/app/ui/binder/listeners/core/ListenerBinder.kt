package app.ui.binder.listeners.core

import android.content.Context

import common.ui.binder.Binders

/**
 * Holds the context passed in and, on construction, builds a Binders.DatabaseBinder from it.
 */
class ListenerBinder(ctx: Context) {
    val context: Context = ctx

    init {
        // Created for its side effects only; the instance is not kept
        Binders.DatabaseBinder(context)
    }
}
