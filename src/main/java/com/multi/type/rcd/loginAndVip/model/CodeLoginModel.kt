package com.multi.type.rcd.loginAndVip.model

/** Response of the SMS send call: code 200 and the code sent under obj; desc or msg on failure. */
class CodeLoginModel {
    var code: Int = 0
    /**
     * The empty defaults remain when the response omits these fields.
     */
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
