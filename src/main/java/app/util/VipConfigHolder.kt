/*
 * Holds one shared, nullable VIP config; @JvmStatic exposes it statically to Java.
 */
package app.util

import com.multi.type.rcd.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    @JvmStatic
    var vipConfig: VipConfigModel? = null
}
