/*
 * Callbacks an adapter uses to request a preview and to report a tap blocked by the selection
 * limit.
 */
package app.media.picker.adapter

import android.view.View
import com.doris.media.picker.model.MediaModel

interface SelectionCallback {

    fun onPreview(view: View, item: MediaModel)

    fun onMaxReached()

}
