package com.multi.type.rcd.loginAndVip.model

import org.litepal.crud.LitePalSupport

/**
 * A coupon of api/vip/queryActivityConfig for the goods whose productKey is vipType; kept in
 * LitePal, one row per vipType. couponStartTime is local: when the user claimed it (0 = not yet).
 */
class CouponModel : LitePalSupport() {
    var vipType: String? = null
    var retUrl: String? = null
    var retContent: String? = null
    var vipValueByValue: String? = null
    var price: String? = null
    /**
     * Validity length in ms, counted from couponStartTime; getRemainderTime uses both.
     */
    var downTimeMills: Long = 0
    var couponStartTime: Long = 0
}
