package com.multi.type.rcd.loginAndVip.model

/** Response of register, login and account calls: code 200 success, 1 account exists; the user under obj. */
class UserConfigModel {
    var code: Int = 0
    var msg: String? = null
    /**
     * Null unless the response carries a user; check code before using it.
     */
    var obj: User? = null
}
