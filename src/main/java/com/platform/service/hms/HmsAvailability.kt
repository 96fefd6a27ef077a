package com.platform.service.hms

import android.content.pm.PackageManager
import com.multi.type.rcd.App

/** Whether HMS Core, which Huawei account sign-in needs, is installed on the device. */
object HmsAvailability {
    @JvmStatic
    fun isAvailable(): Boolean = try {
        // Only a missing package counts as absent. Any other exception propagates.
        App.instance.packageManager.getPackageInfo("com.huawei.hwid", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
