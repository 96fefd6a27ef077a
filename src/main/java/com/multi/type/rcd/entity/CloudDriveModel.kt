/*
 * Storage usage counters; effectiveDays stays -1 unless the payload sets it.
 */
package com.multi.type.rcd.entity

class CloudDriveModel {
    var haveNumber: Long = 0
    var remainCount: Long=0
    var useNumber: Long = 0
    var effectiveDays:Int = -1
}
