/*
 * Carries recognition settings as a Parcelable: the engine type code, speakerDiarization and
 * speakerNumber. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.multi.type.rcd.entity

import android.os.Parcel
import android.os.Parcelable

class RecognizeTextParams() : Parcelable {

    var engineModelType: String = "16k_zh"
    var speakerDiarization: Int = 0
    var speakerNumber: Int = 0

    constructor(parcel: Parcel) : this() {
        // A null string read back becomes empty, not the 16k_zh default.
        engineModelType = parcel.readString()?:""
        speakerDiarization = parcel.readInt()
        speakerNumber = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(engineModelType)
        parcel.writeInt(speakerDiarization)
        parcel.writeInt(speakerNumber)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecognizeTextParams> {
        override fun createFromParcel(parcel: Parcel): RecognizeTextParams {
            return RecognizeTextParams(parcel)
        }

        override fun newArray(size: Int): Array<RecognizeTextParams?> {
            return arrayOfNulls(size)
        }
    }
}
