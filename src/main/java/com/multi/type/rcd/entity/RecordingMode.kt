/*
 * Defines three fixed recording modes, each with a mipmap icon, a name, a description and a
 * channel label. getData returns the one shared list, so edits by a caller reach every other
 * caller.
 */
package com.multi.type.rcd.entity

import com.multi.type.rcd.R

import java.util.ArrayList

class RecordingMode(val icon: Int, val mode: String, val des: String, val track: String) {

    companion object {

        private val data: ArrayList<RecordingMode> = arrayListOf(
            RecordingMode(R.mipmap.buyy_mfgkhx_rcd_default, "默认模式", "通用模式，兼容好声音还原度高", "单声道"),
            RecordingMode(R.mipmap.buyy_mfgkhx_rcd_meeting, "会议模式", "会议专属模式，捕获声音更广，识别发言人", "单声道"),
            RecordingMode(R.mipmap.buyy_mfgkhx_rcd_interview, "采证模式", "高动态录音技术，灵敏度高！", "单声道")
        )

        fun getData(): ArrayList<RecordingMode> {
            return data
        }
    }
}
