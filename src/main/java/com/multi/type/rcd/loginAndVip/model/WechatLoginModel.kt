package com.multi.type.rcd.loginAndVip.model

/** WeChat OAuth access_token response. */
class WechatLoginModel {
    var openid: String = ""
    /**
     * The snake_case name matches the JSON field, so renaming it breaks parsing.
     */
    var access_token: String = ""
}
