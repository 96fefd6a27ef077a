/*
 * Holds fixed choice lists for filtering files by kind and by audio format, plus one cloud drive
 * model kept in memory. Both lists use key 0 for the entry meaning all, and the file kind keys
 * come from EnumFileType so they match its fileKey values.
 */
package com.multi.type.rcd.util

import com.multi.type.rcd.entity.CloudDriveModel
import com.multi.type.rcd.entity.CommonModel

object ThisUtils {


    /**
     * Labels mostly repeat the enum's text, but key 2 is shown with a longer label than
     * TYPE_REAL_TIME_TEXT holds.
     */
    val fileTypes  = arrayListOf(
        CommonModel(EnumFileType.TYPE_ALL.fileKey, "全部"),
        CommonModel(EnumFileType.TYPE_RECORD_AUDIO.fileKey, "录音文件"),
        CommonModel(EnumFileType.TYPE_REAL_TIME_TEXT.fileKey, "实时录音转文字"),
        CommonModel(EnumFileType.TYPE_TEXT.fileKey, "已转文字"),
        CommonModel(EnumFileType.TYPE_CROP_AUDIO.fileKey, "裁剪音频"),
        CommonModel(EnumFileType.TYPE_EXPORT_AUDIO.fileKey, "提取音频"),
        CommonModel(EnumFileType.TYPE_DENOISE.fileKey, "音频降噪"),
        CommonModel(EnumFileType.TYPE_AUDIO.fileKey, "音频文件"),
    )

    /**
     * Keys 1 to 5 map to format names in list order; these numbers are separate from the enum
     * keys.
     */
    val audioFormats = arrayListOf(
        CommonModel(0, "全部"),
        CommonModel(1, "wav"),
        CommonModel(2, "mp3"),
        CommonModel(3, "aac"),
        CommonModel(4, "flac"),
        CommonModel(5, "m4a"),
    )

    /**
     * Pass-through accessors; the value is shared by every caller.
     */
    var cloudDriveModel: CloudDriveModel? = null
        get() {
            return field
        }
        set(value) {
            field = value
        }

    /**
     * Each constant pairs a numeric key with its display text, and keys run from 0 to 7 in
     * declaration order.
     */
    enum class EnumFileType(val fileKey: Int, val fileTypeValue: String) {

        TYPE_ALL(0,"全部"),           // 0全部
        TYPE_RECORD_AUDIO(1,"录音文件"),      // 1录音文件
        TYPE_REAL_TIME_TEXT(2,"实时录音"),     // 2实时录音
        TYPE_TEXT(3,"已转文字"),             // 3已转文字
        TYPE_CROP_AUDIO(4,"裁剪音频"),        // 4裁剪音频
        TYPE_EXPORT_AUDIO(5,"提取音频"),      // 5提取音频
        TYPE_DENOISE(6,"音频降噪"),          // 6音频降噪
        TYPE_AUDIO(7,"音频文件")            // 7音频文件
    }

}
