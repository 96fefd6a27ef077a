/*
 * Response envelope holding code, msg and a SwitchTimeDataModel payload that defaults to an empty
 * model.
 */
package com.multi.type.rcd.loginAndVip.model

class SwitchTimeModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchTimeDataModel = SwitchTimeDataModel()
}
