/*
 * Gates features for non-VIP users and keeps remote switches and VIP state in step with the
 * server. Per-feature usage counts live in a preferences store, and canUseFunc reads them together
 * with the switch data that requestSwitchSetData fills in, so until that reply arrives every
 * switch reads as its default. VIP checks run asynchronously, and their replies may clear or save
 * the logged-in user. A reply can also raise a tip dialog; the shared dialogShowing flag keeps it
 * to one dialog at a time.
 */
package com.multi.type.rcd.util

import app.ui.dialog.TipDialog
import app.login.onepass.UserSession
import app.util.PrefsHelper
import app.util.core.activity.ActivityStack
import com.multi.type.rcd.App
import com.multi.type.rcd.R
import com.multi.type.rcd.entity.SwitchSetData
import com.multi.type.rcd.entity.SwitchSetModel
import com.multi.type.rcd.entity.event.EventBusBean
import com.multi.type.rcd.loginAndVip.model.UserConfigModel
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import org.greenrobot.eventbus.EventBus

object FuncSwitchUtils {

    /**
     * 按功能计算使用次数
     */
    fun countFuncUse(funName: String) {
        // VIP users are never counted, so their counts stay wherever they were.
        if (UserSession.instance.isVip()) return

        val sp = getFuncConfig()
        // Counting happens only while the switches say no VIP is required, the same condition
        // canUseFunc tests.
        if (!ifNeedVip()) {
            var FuncUseCount = sp.getInt("FuncUseCount$funName", 0)
            sp.putInt("FuncUseCount$funName",++FuncUseCount)
        }
    }

    /**
     * 按功能判断是否可以使用
     */
    @JvmStatic
    fun canUseFunc(funName: String): Boolean {
        // The status request is asynchronous, so this call decides on the VIP state saved so far;
        // the reply may change it only for later calls.
        requestVipStatus()

        val isVip = UserSession.instance.isVip()
        if (isVip) {
            return true
        }
        val sp = getFuncConfig()

        val FuncUseCount = sp.getInt("FuncUseCount$funName", 0)
        // Each feature is free once: with no stored count (0) this returns true, and after one
        // countFuncUse the count is 1 and it returns false. When VIP is required, non-VIP users
        // are always refused.
        if (!ifNeedVip() && FuncUseCount < 1) {
            return true
        }
        return false
    }

    // 验证是否是会员
    @JvmStatic
    fun requestVipStatus() {
        // Reads the reply on the main thread because the handler may show dialogs.
        RxHttp.postForm("api/userIsVip")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .asClass(UserConfigModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ apiModel ->
                handleVipResponse(apiModel)
            }, {
                // Offline or refused: the saved VIP state stays as it is.
            })
    }

    // 根据服务端返回的会员状态同步本地登录信息
    private fun handleVipResponse(apiModel: UserConfigModel) {
        // Only a change is acted on: saved VIP with server 0 logs the user out and offers renewal,
        // and saved non-VIP with server 1 stores the server's user. Matching states do nothing,
        // and code -1 clears the session.
        if (apiModel.code == 200) {
            val user = apiModel.obj!!
            if (UserSession.instance.isVip() && user.isVip == 0) {
                UserSession.instance.clear()
                showVipExpireDialog()
            } else if (!UserSession.instance.isVip() && user.isVip == 1) {
                // Copies the locally saved password onto the server's user before saving, so the
                // stored user keeps it.
                user.password = UserSession.instance.user?.password
                UserSession.instance.saveUser(user)
                showVipResultTipsDialog()
            }
        } else if (apiModel.code == -1) {
            UserSession.instance.clear()
        }
    }

    /**
     * Shared by both dialogs so only one shows at a time; it is cleared only when a dialog's
     * button is pressed.
     */
    private var dialogShowing = false

    private fun showVipResultTipsDialog() {
        if (!dialogShowing) {
            setDialogShowing(true)
            val topActivity = ActivityStack.topActivity()
            TipDialog(topActivity, R.drawable.icon_close,
                topActivity.getString(R.string.text_vip_result_tips),
                "刷新结果") { which, dialog ->
                setDialogShowing(false)
                dialog.dismiss()
                // Notifies EventBus listeners once the user has closed the tip.
                EventBus.getDefault().post(EventBusBean(99998))
            }.show()
        }
    }

    private fun setDialogShowing(isShowing: Boolean) {
        dialogShowing = isShowing
    }

    private fun showVipExpireDialog() {
        if (!dialogShowing) {
            setDialogShowing(true)
            val topActivity = ActivityStack.topActivity()
            TipDialog(topActivity, R.drawable.icon_close, "您的会员已失效，请重新开通", "开通会员") { _, dialog ->
                setDialogShowing(false)
                dialog.dismiss()
                // Opens the VIP center from the activity that was on top when the dialog appeared.
                VipCenterActivity.start(topActivity)
            }.show()
        }
    }

    /**
     * Null until a reply with code 200 arrives; until then every getter below falls back to its
     * default.
     */
    var switchData: SwitchSetData? = null

    /** At the main screen's start: follows the activities for the tips, then fetches the switches. */
    fun load() {
        ActivityStack.register(App.instance)
        requestSwitchSetData()
    }

    //获取项目开关参数
    fun requestSwitchSetData() {
        // Sends the channel, a fixed version code, the package name and the user id. A reply whose
        // code is not 200 leaves switchData unchanged.
        RxHttp.postForm("api/switch/getSwitchValueByParam")
            .add("appid", "YOUR_APP_ID")
            .add("channel", App.instance.getString(R.string.app_channel))
            .add("versionCode", 343)
            .add("userId",  UserSession.instance.userId)
            .add("packageName", "com.multi.type.rcd")
            .asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                onSwitchSetLoaded(data)
            }, {
                // Offline or refused: the switches keep their last or default values.
            })
    }

    private fun onSwitchSetLoaded(it: SwitchSetModel) {
        if (it.code == 200) {
            switchData = it.data
        }
    }

    /**
     * Defaults are false for the VIP switch, an empty referer, and method 1 for both pay methods.
     */
    fun ifNeedVip(): Boolean {
        return switchData?.if_need_vip ?: false
    }

    fun getPayReferer(): String {
        return switchData?.payReferer ?: ""
    }

    fun getPayMethod(): Int {
        return switchData?.payMethod ?: 1
    }

    fun getWxPayMethod(): Int {
        return switchData?.wxPayMethod ?: 1
    }


    private fun getFuncConfig(): PrefsHelper {
        // Opens the same named store on each call; keys are FuncUseCount followed by the feature
        // name.
        val sp = PrefsHelper(App.instance, "FuncSwitchConfig")
        return sp
    }
}
