/*
 * Payload with a single integer configNum, which stays zero until set.
 */
package com.multi.type.rcd.loginAndVip.model

class SwitchTimeDataModel {
    var configNum: Int = 0
}
