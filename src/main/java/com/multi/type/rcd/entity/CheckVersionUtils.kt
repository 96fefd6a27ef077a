/*
 * Posts the app id, a fixed version code and the channel string to the update endpoint. The
 * response is handled on the main thread: the caller gets the response code, and a code of 200
 * opens the update dialog.
 */
package com.multi.type.rcd.entity

import com.multi.type.rcd.App
import com.multi.type.rcd.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import model.UpdateConfig
import rxhttp.wrapper.param.RxHttp
import update.UpdateAppUtils

/**
 *
 * 检查新版本
 *
 *
 */
object CheckVersionUtils {
    fun checkAppVersion(event: (Int) -> Unit = {}) {
        RxHttp.postForm("api/appIsRenew")
            .add("appid","YOUR_APP_ID")
            .add("versionCode",343)
            .add("channel", App.instance.getString(R.string.app_channel))
            .asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The callback fires for every response code, before any dialog appears.
                event.invoke(it.code)
                if (it.code == 200) {
                    showUpgradeDialog(it.obj)
                }
            }
    }

    private fun showUpgradeDialog(obj: AppUpdateModel) {
        val config = UpdateConfig()
        // The update is forced only when isRenew equals 1.
        config.force = obj.isRenew==1
        config.alwaysShow = true
        val utils = UpdateAppUtils.getInstance()
        utils.apkUrl(obj.apkUrl)
        utils.updateTitle("版本更新")
        utils.updateConfig(config)
        // The version name goes on the first line and the release notes follow on the next.
        utils.updateContent("更新版本：${obj.versionName}\n${obj.renewContent}")
        utils.update()
    }
}
