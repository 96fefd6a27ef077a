/*
 * Activity response holding code, msg, a read-only nullable coupon list and a nullable
 * ActivityConfigModel in obj.
 */
package com.multi.type.rcd.loginAndVip.model

class VipActivityModel {
    var code: Int = 0
    var msg: String = ""
    val couponList: List<CouponModel>? = null
    var obj: ActivityConfigModel? = null
}
