/*
 * One purchasable storage plan with prices, duration and capacity.
 */
package com.multi.type.rcd.entity

class CloudDriveConfig {
    var currentPrice: Float = 0f
    var durationDays: Int = 0
    var id: Long = 0
    var originalPrice: Float = 0f
    var planName: String = ""
    var storageSizeGb: Int = 0
}
