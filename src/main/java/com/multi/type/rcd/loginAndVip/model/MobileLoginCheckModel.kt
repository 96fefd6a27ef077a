package com.multi.type.rcd.loginAndVip.model

/** Response of the Yidun one-click token check: code 200 and the phone number under data. */
class MobileLoginCheckModel {
    var code: Int = 0
    var msg: String? = null
    /**
     * Defaults to an empty Data, so data.phone is "" when the response omits it.
     */
    var data: Data = Data()

    class Data {
        var phone: String = ""
    }
}
