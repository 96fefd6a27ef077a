package com.multi.type.rcd.entity

import CUEAEu111CUEAEu4deu111.DcQcEIu102DcQcEIudc4u102
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import rIDZou116rIDZou740u116.G4QA4u12dG4QA4u651u12d.qTCaJu109qTCaJu787u109.YS75Zju114YS75Zju93fu114_2
import update.UpdateAppUtils

/**
 *
 * 检查新版本
 *
 *
 */
object CheckVersionUtils {
    /**
     * Reports every response code to event, and shows the upgrade dialog only when the code is
     * 200.
     */
    fun checkAppVersion(event: (Int) -> Unit = {}) {
        YS75Zju114YS75Zju93fu114_2.XWvNwėXWvNwӌė("api/appIsRenew")
            .`SytRzĝSytRz้ĝ`("appid","YOUR_APP_ID")
            .`SytRzĝSytRz้ĝ`("versionCode",343)
            .`SytRzĝSytRz้ĝ`("channel", App.getInstance().getString(R.string.app_channel))
            .rsol6ărsol6కă(AppUpdateResp::class.java)
            .owxYuBĆowxYuBউĆ(CiNL9u10cCiNL9ue50u10c.fmTLldu100fmTLldu3eeu100.nDM0Fu126nDM0Fue50u126.fmTLldu100fmTLldu3eeu100.DcQcEIu102DcQcEIudc4u102.DcQcEIu102DcQcEIudc4u102.DcQcEIĂDcQcEIහĂ())
            .CiNL9ČCiNL9๐Č {
                // Runs before the 200 check, so callers learn about failure codes too.
                event.invoke(it.code)
                if (it.code == 200) {
                    val obj = it.obj
                    showUpgradeDialog(obj)
                }
            }
    }

    private fun showUpgradeDialog(obj: AppUpdateModel) {
        val dialog = DcQcEIu102DcQcEIudc4u102()
        // Passes true only when isRenew is 1, which ties the dialog mode to the server flag.
        dialog.`YS75ZjĔYS75ZjिĔ`(obj.isRenew==1)
        dialog.`babQMēbabQMྙē`(true)
        val utils = UpdateAppUtils.rsol6ărsol6కă()
        utils.fmTLldĀfmTLldϮĀ(obj.apkUrl)
        utils.CUEAEđCUEAEӞđ("版本更新")
        utils.NzYC8ĎNzYC8оĎ(dialog)
        // Joins the version name and release notes with a newline, for example "更新版本：2.1\nFixes".
        utils.jWCdMďjWCdMݜď("更新版本：${obj.versionName}\n${obj.renewContent}")
        // Applies everything set above, so this call has to stay last.
        utils.`fOerWčfOerW̡č`()
    }
}
