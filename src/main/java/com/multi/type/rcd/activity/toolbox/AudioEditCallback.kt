/*
 * Wraps a MediaModel handler as a function object, forwarding each picked model to event
 * unchanged.
 */
package com.multi.type.rcd.activity.toolbox

import com.doris.media.picker.model.MediaModel

class AudioEditCallback(
    private val event: (MediaModel) -> Unit
) : (MediaModel) -> Unit {
    override fun invoke(mediaModel: MediaModel) {
        event(mediaModel)
    }
}
