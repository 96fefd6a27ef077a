package com.multi.type.rcd.loginAndVip.model

/**
 * The logged-in user as the backend sends it; password holds the encoded password the app sent.
 */
class User {
    var id: String? = null
    var userId: String? = null
    var username: String? = null
    var password: String? = null
    var nickName: String? = null
    /** "1" password, "2" WeChat, "4" Huawei, "5" one-click, "6" SMS code. */
    var loginType: String? = null
    /**
     * JvmName gives Java getIsVip(); an is-prefixed Int would otherwise map to isVip().
     */
    @get:JvmName("getIsVip")
    var isVip: Int = 0
    /** "0" is permanent. */
    var vipType: String? = null
    var vipDay: String? = null
}
