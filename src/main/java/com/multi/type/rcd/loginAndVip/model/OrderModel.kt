package com.multi.type.rcd.loginAndVip.model

/** Response of api/vip/createOrder: the order and the page that pays it. */
class OrderModel {
    var code: Int = 0
    var msg: String? = null
    var obj: Order? = null

    class Order {
        var orderNo: String? = null
        /**
         * BasePayActivity opens this page only when code is 200 and the URL is non-empty.
         */
        var orderUrl: String? = null
    }
}
