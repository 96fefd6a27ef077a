/*
 * Holds switch settings: whether VIP is needed, a pay referer, the allowed pay methods (both by
 * default) and wxPayMethod.
 */
package com.multi.type.rcd.entity

class SwitchSetData {
    var if_need_vip: Boolean = false
    var payReferer: String = ""


    var payMethod: Int = PAY_METHOD_BOTH//PayMethod 2是微信 3是支付宝 1都有
    var wxPayMethod: Int = 1

    companion object {
        //支付类型
        const val PAY_METHOD_BOTH = 1
        const val PAY_METHOD_WECHAT = 2
        const val PAY_METHOD_ALIPAY = 3
    }
}
