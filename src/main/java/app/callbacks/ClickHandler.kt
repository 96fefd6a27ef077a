/*
 * Single-method callback for a click, returning a Boolean to its caller.
 */
package app.callbacks

interface ClickHandler {

    fun onClick(): Boolean
}
