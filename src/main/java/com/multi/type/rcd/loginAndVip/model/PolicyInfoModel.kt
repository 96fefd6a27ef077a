package com.multi.type.rcd.loginAndVip.model

/** Response of api/getPolicyInfo: code 200 with the policy page's path under obj. */
class PolicyInfoModel {
    var code: Int = 0
    var msg: String? = null
    /**
     * lateinit: reading obj when the response did not set it throws, so check code first.
     */
    lateinit var obj: Obj

    class Obj {
        var pageUrl: String? = null
    }
}
