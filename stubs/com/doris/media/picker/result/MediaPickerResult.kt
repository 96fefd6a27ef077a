// Stand-in for the doris media picker's result (com.doris.media.picker.result): what the picker
// returned. isPicker is false when the user left without picking.
package com.doris.media.picker.result

import com.doris.media.picker.model.MediaModel

class MediaPickerResult(
    val isPicker: Boolean,
    val data: ArrayList<MediaModel>,
    val requestCode: Int
) {
    /** The first picked item; only valid when isPicker. */
    val first: MediaModel
        get() = data[0]
}
