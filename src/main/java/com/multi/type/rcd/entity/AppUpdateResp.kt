/*
 * Response envelope for the version check; obj carries update details.
 */
package com.multi.type.rcd.entity

class AppUpdateResp {
    var code:Int=0
    var msg:String=""
    var obj:AppUpdateModel=AppUpdateModel()
}
