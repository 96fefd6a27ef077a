/*
 * Holds the ad ids and ad switches. Until a response fills them, every id reads null and every Int
 * reads 0.
 */
package com.multi.type.rcd.loginAndVip.model

/** Response of api/queryAdIdByPackage: the ad ids and switches, flat at the top level. */
class AdConfigModel {
    var code: Int = 0
    var status: Int = 0
    var adAppId: String? = null
    var splashCodeId: String? = null
    var videoCodeId: String? = null
    var dialogCodeId: String? = null
    var bannerCodeId: String? = null
    var three: String? = null
    var oppo: String? = null
    var huawei: String? = null
    var vivo: String? = null
    var honor: String? = null
    var xiaomi: String? = null
    var baidu: String? = null
    var tencent: String? = null
    var closeAd: Int = 0
    var vacationNormal: Int = 0
    var adGeneralMode: Int = 0
    /**
     * Without this, the JVM getter of an "is"-prefixed Int property would be isShowSplashAd().
     * Java callers use getIsShowSplashAd() instead.
     */
    @get:JvmName("getIsShowSplashAd")
    var isShowSplashAd: Int = 0
    var umengId: String? = null
}
