/*
 * Holds one service's price settings as strings and is Serializable. The price getter reads
 * UserSession on every access, so it returns memberPrice for a VIP session and normalPrice
 * otherwise.
 */
package com.multi.type.rcd.loginAndVip.model

import app.login.onepass.UserSession
import java.io.Serializable

class ServerPriceConfigModel : Serializable {
    var id: String = ""                   // id
    var normalPrice: String = ""          // 普通价格
    var memberPrice: String = ""          // 会员价格
    var serverName: String = ""           // 服务名称
    var customServerPhone: String = ""    // 服务电话
    var serverType: String = ""           // 服务类型
    var status: String = ""              // 状态
    var createTime: String = ""           // 创建时间
    var lastUpdateTime: String = ""       // 最后更新时间
    var serverTypeName: String = ""       // 服务类型名称

    /**
     * Not cached: with memberPrice "9" and normalPrice "19", a VIP session reads "9" and any other
     * session reads "19".
     */
    val price: String
        get() {
            return if (UserSession.instance.isVip()) memberPrice else normalPrice
        }
}
