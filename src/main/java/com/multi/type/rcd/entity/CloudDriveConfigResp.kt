/*
 * Response envelope carrying a list of plan groups, empty by default.
 */
package com.multi.type.rcd.entity

class CloudDriveConfigResp{
    var data: MutableList<CloudDriveConfigModel> = mutableListOf()
    var code:Int=0
    var msg : String =""
}
