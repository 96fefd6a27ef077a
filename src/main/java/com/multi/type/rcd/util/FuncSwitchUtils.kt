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
import com.multi.type.rcd.loginAndVip.model.ApiModel
import com.multi.type.rcd.loginAndVip.ui.VipCenterActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import net.http.request.ApiClient
import org.greenrobot.eventbus.EventBus

object FuncSwitchUtils {

    /**
     * 按功能计算使用次数
     */
    fun countFuncUse(funName: String) {
        if (UserSession.instance.isLogin()) return

        val sp = getFuncConfig()
        if (!ifNeedVip()) {
            var FuncUseCount = sp.getInt("FuncUseCount$funName", 0)
            sp.putInt("FuncUseCount$funName",++FuncUseCount)
        }
    }

    /**
     * 按功能判断是否可以使用
     */
    fun canUseFunc(funName: String): Boolean {
        requestVipStatus()

        val isLogin = UserSession.instance.isLogin()
        if (isLogin) {
            return true
        }
        val sp = getFuncConfig()

        val FuncUseCount = sp.getInt("FuncUseCount$funName", 0)
        if (!ifNeedVip() && FuncUseCount < 1) {
            return true
        }
        return false
    }

    // 验证是否是会员
    fun requestVipStatus() {
        ApiClient.request("api/userIsVip")
            .addParam("appid", "YOUR_APP_ID")
            .addParam("userId", UserSession.instance.userId)
            .toClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { apiModel ->
                handleVipResponse(apiModel)
            }
    }

    // 根据服务端返回的会员状态同步本地登录信息
    private fun handleVipResponse(apiModel: ApiModel) {
        if (apiModel.code == 200) {
            val user = apiModel.obj!!
            if (UserSession.instance.isLogin() && user.isVip == 0) {
                UserSession.instance.clear()
                showVipExpireDialog()
            } else if (!UserSession.instance.isLogin() && user.isVip == 1) {
                UserSession.instance.saveUser(user)
                showVipResultTipsDialog()
            }
        } else if (apiModel.code == -1) {
            UserSession.instance.clear()
        }
    }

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
            TipDialog(topActivity, R.drawable.icon_close, "您的会员已失效，请重新开通", "开通会员") { _, _ ->
                setDialogShowing(false)
                VipCenterActivity.start(topActivity)
            }.show()
        }
    }

    var switchData: SwitchSetData? = null

    //获取项目开关参数
    fun requestSwitchSetData() {
        ApiClient.request("api/switch/getSwitchValueByParam")
            .addParam("appid", "YOUR_APP_ID")
            .addParam("channel", App.instance.getString(R.string.app_channel))
            .addParam("versionCode", 343)
            .addParam("userId",  UserSession.instance.userId)
            .addParam("packageName", "com.multi.type.rcd")
            .toClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                onSwitchSetLoaded(data)
            }
    }

    private fun onSwitchSetLoaded(it: SwitchSetModel) {
        if (it.code == 200) {
            switchData = it.data
        }
    }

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
        val sp = PrefsHelper(App.instance, "FuncSwitchConfig")
        return sp
    }
}
