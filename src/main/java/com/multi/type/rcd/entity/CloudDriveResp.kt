/*
 * Response envelope whose keyword-named object field stays null when absent.
 */
package com.multi.type.rcd.entity

class CloudDriveResp{
    var `object`: CloudDriveModel?=null
    var code:Int=0
    var msg : String =""
}
