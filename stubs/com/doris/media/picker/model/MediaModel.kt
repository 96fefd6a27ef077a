// Stand-in for the doris media picker's MediaModel (com.doris.media.picker.model): one audio or
// video file. Two models are equal when their paths are.
package com.doris.media.picker.model

import android.os.Parcel
import android.os.Parcelable
import com.doris.media.picker.utils.MediaUtils

class MediaModel() : Parcelable {
    var path: String = ""
    var name: String = ""

    /** Milliseconds. */
    var duration: Long = 0L

    /** Bytes. */
    var size: Long = 0L

    /** 2 video, 3 audio. */
    var type: Int = 0

    val durationTransform: String
        get() = MediaUtils.formatTime(duration)

    /** The size with a unit, e.g. "3.5MB". */
    val sizeTransform: String
        get() = when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> String.format("%.1fKB", size / 1024.0)
            size < 1024 * 1024 * 1024 -> String.format("%.1fMB", size / (1024.0 * 1024))
            else -> String.format("%.1fGB", size / (1024.0 * 1024 * 1024))
        }

    private constructor(parcel: Parcel) : this() {
        path = parcel.readString() ?: ""
        name = parcel.readString() ?: ""
        duration = parcel.readLong()
        size = parcel.readLong()
        type = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeLong(duration)
        parcel.writeLong(size)
        parcel.writeInt(type)
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean = other is MediaModel && other.path == path

    override fun hashCode(): Int = path.hashCode()

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaModel> {
            override fun createFromParcel(parcel: Parcel) = MediaModel(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MediaModel>(size)
        }
    }
}
