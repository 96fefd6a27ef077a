/*
 * Persists one recognition record through LitePal, with its status, url, object keys, local path,
 * text, engine settings, task id, duration, size and userId.
 */
package com.multi.type.rcd.entity

import org.litepal.crud.LitePalSupport

class RecognizeTextRecordModel : LitePalSupport() {
    var id: Long = 0

    var status: Int = 0

    var url: String = ""

    var objectKey:String = ""

    var objectKeyTxt:String = ""

    var path:String =""

    var text: String = ""

    var engineModelType: String = "16k_zh"

    var taskId: Long = 0L

    var duration: Long = 0L

    var size: Long = 0L

    var userId: String = ""

    var speakerDiarization: Int = 0
    var speakerNumber: Int = 0
}
