/*
 * Groups storage plans under a type, with selIndex starting at zero.
 */
package com.multi.type.rcd.entity

class CloudDriveConfigModel {
    var selIndex:Int=0
    var plans:MutableList<CloudDriveConfig> = mutableListOf()
    var type:Int=0
}
