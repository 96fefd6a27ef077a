/*
 * Describes a selectable recognition language as a display title, an engine type code and an
 * optional description. The companion holds two fixed lists, a main one and an other one. toString
 * returns only the title, so anything that renders an entry as text shows that name.
 */
package com.multi.type.rcd.entity

import java.util.ArrayList

class RecognizeTextLanguage(val title: String, val type: String, val des: String = "") {

    companion object {

        private val data: ArrayList<RecognizeTextLanguage> = arrayListOf(
            RecognizeTextLanguage("中文普通话","16k_zh"),
            RecognizeTextLanguage("大陆方言","16k_zh_dialect","（23种常见方言混合）"),
            RecognizeTextLanguage("英语","16k_en","English"),
            RecognizeTextLanguage("粤语","16k_yue","广东、香港地区"),
            RecognizeTextLanguage("日语","16k_ja","エノホケ日本语"),
            RecognizeTextLanguage("韩语","16k_ko","ㅁㅚㅎㅍ")
        )

        /**
         * The first entry has an empty type string, unlike every other entry in either list.
         */
        private val otherData: ArrayList<RecognizeTextLanguage> = arrayListOf(
            RecognizeTextLanguage("其他语言音频",""),
            RecognizeTextLanguage("普粤英混合","16k_zh-PY"),
            RecognizeTextLanguage("越南语","16k_vi"),
            RecognizeTextLanguage("马来语","16k_ms"),
            RecognizeTextLanguage("印度尼西亚语","16k_id"),
            RecognizeTextLanguage("菲律宾语","16k_fil"),
            RecognizeTextLanguage("泰语","16k_th"),
            RecognizeTextLanguage("葡萄牙语","16k_pt"),
            RecognizeTextLanguage("土耳其语","16k_tr"),
            RecognizeTextLanguage("阿拉伯语","16k_ar"),
            RecognizeTextLanguage("西班牙语","16k_es"),
            RecognizeTextLanguage("印地语","16k_hi"),
            RecognizeTextLanguage("法语","16k_fr")
        )

        /**
         * Returns the shared list itself, not a copy, so a change made by one caller is seen by
         * every later caller; getOtherData behaves the same way.
         */
        fun getData(): ArrayList<RecognizeTextLanguage> {
            return data
        }

        fun getOtherData(): ArrayList<RecognizeTextLanguage> {
            return otherData
        }
    }

    override fun toString(): String {
        return title
    }
}
