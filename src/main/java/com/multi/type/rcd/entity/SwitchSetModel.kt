/*
 * Wraps a code and message around a SwitchSetData payload that starts with defaults.
 */
package com.multi.type.rcd.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data = SwitchSetData()

}
