/*
 * Response envelope holding code, msg and a ServerPriceConfigModel payload that defaults to an
 * empty model.
 */
package com.multi.type.rcd.loginAndVip.model

class ServerPriceConfigResp {
    var code: Int = 0
    var msg: String = ""
    var data: ServerPriceConfigModel = ServerPriceConfigModel()
}
