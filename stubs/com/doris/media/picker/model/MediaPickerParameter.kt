// Stand-in for the doris media picker's MediaPickerParameter (com.doris.media.picker.model): what
// the picker lists (audio or video, optionally only some MIME types), how many items may be
// picked, which are picked already, and the request code echoed in the result.
package com.doris.media.picker.model

import android.os.Parcel
import android.os.Parcelable

class MediaPickerParameter() : Parcelable {
    /** 2 video, 3 audio (as MediaModel.type). */
    var type: Int = 3
        private set
    var max: Int = 1
        private set
    var pickerData: ArrayList<MediaModel> = ArrayList()
        private set
    var mimeTypes: ArrayList<String> = ArrayList()
        private set
    var spanCount: Int = 1
        private set
    var requestCode: Int = 0
        private set

    fun audio() = apply { type = 3 }

    fun video() = apply { type = 2 }

    fun max(max: Int) = apply { this.max = max }

    fun pickerData(data: ArrayList<MediaModel>) = apply { pickerData = data }

    fun mimeTyp(mimeTypes: List<String>) = apply { this.mimeTypes = ArrayList(mimeTypes) }

    fun spanCount(spanCount: Int) = apply { this.spanCount = spanCount }

    fun requestCode(requestCode: Int) = apply { this.requestCode = requestCode }

    private constructor(parcel: Parcel) : this() {
        type = parcel.readInt()
        max = parcel.readInt()
        parcel.readTypedList(pickerData, MediaModel.CREATOR)
        parcel.readStringList(mimeTypes)
        spanCount = parcel.readInt()
        requestCode = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(max)
        parcel.writeTypedList(pickerData)
        parcel.writeStringList(mimeTypes)
        parcel.writeInt(spanCount)
        parcel.writeInt(requestCode)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MediaPickerParameter> {
            override fun createFromParcel(parcel: Parcel) = MediaPickerParameter(parcel)
            override fun newArray(size: Int) = arrayOfNulls<MediaPickerParameter>(size)
        }
    }
}
