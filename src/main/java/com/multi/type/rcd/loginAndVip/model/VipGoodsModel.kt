package com.multi.type.rcd.loginAndVip.model

/** One VIP product of api/vip/getGoodsList; productKey "0" is the permanent membership. */
class VipGoodsModel {
    var productId: String? = null
    /**
     * Sent as productKey to api/vip/createOrder and matched against CouponModel.vipType.
     */
    var productKey: String? = null
    var productName: String? = null
    var productPrice: String? = null
    var productOriginalPrice: String? = null
    var accName: String? = null
    var paperWork: String? = null
    var remark: String? = null
    /** 1 = selected when the list loads. */
    var isSelect: Int = 0
    /** The price cut shown as "直降"; 0 = none. */
    var subPrice: Double = 0.0
}
