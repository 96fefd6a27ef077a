package com.multi.type.rcd.loginAndVip.model

/** The running sales activity of api/vip/queryActivityConfig; downTimeMills 0 = none. */
class ActivityConfigModel {
    var activeName: String? = null
    /** 3: the banner buys the first goods. */
    var activeType: Int = 0
    /**
     * Length in ms of the activity, counted from the saved start time.
     */
    var downTimeMills: Long = 0
    var saleBanner: String? = null
    var backgroundUrl: String? = null
    var imageUrl: String? = null
    var isNeedSaveStartTime: Boolean = false
}
