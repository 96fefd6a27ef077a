/*
 * Holds shared key strings and a one-second delay; both sides that pass data under one of these
 * keys must use the same constant.
 */
package com.multi.type.rcd.entity

object Params {

    /**
     * speech 类型
     */
    const val fileTypeAudio = "audio"
    /**
     * 订单的url
     */
    const val orderUrl = "OrderUrl"
    /**
     * 订单的支付类型
     */
    const val payType = "PayType"
    /**
     * 延时一秒
     */
    const val delayMillis1s: Long = 1000
    const val KEY_DATE = "key_date"

    const val mediaModel = "media_model"
    const val fileModel = "file_model"

    const val pageType = "pageType"
    const val params = "params"
}
