/*
 * Describes one cloud file and makes it Parcelable so it can pass between Android components. A
 * Parcel is read sequentially, so writeToParcel and the parcel constructor must handle the same
 * fields in the same order with the same types. Adding a field therefore means adding it at
 * matching positions in both. Android uses CREATOR to rebuild instances and arrays from a parcel.
 */
package com.multi.type.rcd.entity

import android.os.Parcel
import android.os.Parcelable

class FileModel() : Parcelable {
    var size: Long = 0
    var type:String=""
    var fileId:String=""
    var fileName:String=""
    var coverFileId:String=""
    var updateTime:String=""
    var cloudFileType=0
    var cloudFileTypeBefore=0

    constructor(parcel: Parcel) : this() {
        size = parcel.readLong()
        // A null string read back becomes empty, so the properties stay non-null.
        type = parcel.readString() ?: ""
        fileId = parcel.readString() ?: ""
        fileName = parcel.readString() ?: ""
        coverFileId = parcel.readString() ?: ""
        updateTime = parcel.readString() ?: ""
        cloudFileType = parcel.readInt()
        cloudFileTypeBefore = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(size)
        parcel.writeString(type)
        parcel.writeString(fileId)
        parcel.writeString(fileName)
        parcel.writeString(coverFileId)
        parcel.writeString(updateTime)
        parcel.writeInt(cloudFileType)
        parcel.writeInt(cloudFileTypeBefore)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        /**
         * Every slot starts null until the caller fills it.
         */
        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }
}
