/*
 * Callback contract for start, integer progress, error and finish events.
 */
package app.callbacks

interface ProgressListener {
     fun onProgress(progress: Int)
     fun onError(throwable: Throwable)
     fun onFinish()
     fun onStart()
}
