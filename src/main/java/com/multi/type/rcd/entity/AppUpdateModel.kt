/*
 * Holds update details parsed from the version-check response.
 */
package com.multi.type.rcd.entity

class AppUpdateModel {
    var apkUrl:String=""
    var renewContent:String=""
    var versionName:String=""
    var isRenew:Int=1
    var appName:String=""
}
