package com.multi.type.rcd.loginAndVip.model

/** Result of the one-click SDK's number prefetch: the masked number and token, or why it failed. */
class MobileLoginModel {
    /**
     * Nullable, unlike mobile and msg, which default to empty.
     */
    var token: String? = null
    var mobile: String = ""
    var msg: String = ""
    var isPrefetchResult: Boolean = false
}
