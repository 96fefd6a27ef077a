package com.multi.type.rcd.activity.toolbox

import com.doris.media.picker.model.MediaModel

/**
 * Hands the media read from the downloaded file on to the edit that asked for it.
 */
class MediaPickCallback(private val event: (MediaModel) -> Unit) : (MediaModel) -> Unit {
    /**
     * Forwards the media unchanged; this wrapper adds no filtering and no thread switch.
     */
    override fun invoke(it: MediaModel) = event(it)
}
