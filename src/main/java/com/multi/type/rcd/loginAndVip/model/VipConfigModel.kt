package com.multi.type.rcd.loginAndVip.model

/** Response of api/vip/getGoodsList: the goods under obj; isOpen 0 sends the paywall to the member centre. */
class VipConfigModel {
    var code: Int = 0
    var msg: String? = null
    /**
     * JvmName keeps getIsOpen() for Java; obj below defaults to an empty list.
     */
    @get:JvmName("getIsOpen")
    var isOpen: Int = 0
    var obj: List<VipGoodsModel> = ArrayList()
}
