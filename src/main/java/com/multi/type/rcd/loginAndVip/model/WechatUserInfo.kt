package com.multi.type.rcd.loginAndVip.model

/** WeChat sns/userinfo response; errcode is set only on failure. */
class WechatUserInfo {
    /**
     * Declared val, so only deserialization sets it; null means the call succeeded.
     */
    val errcode: String? = null
    var nickname: String = ""
    var openid: String = ""
}
