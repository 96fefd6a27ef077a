/*
 * Single-method callback that receives a Boolean result.
 */
package app.callbacks

interface ResultCallback {

    fun onResult(result: Boolean)
}
