/*
 * Shows how much cloud storage the user has and which storage plans can be bought, and orders the
 * chosen plan. On start, init fills the usage card from the cached ThisUtils.cloudDriveModel, then
 * loadUseConfig and loadPlans fetch fresh data in parallel. Tapping a row moves the adapter's
 * selection, which buy() later reads. The usage request also writes its result back to
 * ThisUtils.cloudDriveModel, so other screens that read the cache, such as the expiry dialog, see
 * the new value. Every request is bound with RxLife.toMain to this activity.
 */
package com.multi.type.rcd.activity

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.login.onepass.UserSession
import app.main.common.base.adapter.CloudDriveConfigAdapter
import app.util.click.singleClick
import com.google.gson.JsonObject
import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.CloudDriveConfigResp
import com.multi.type.rcd.entity.CloudDriveResp
import com.multi.type.rcd.loginAndVip.ui.H5PayActivity
import com.multi.type.rcd.util.ThisUtils
import com.multi.type.rcd.view.CloudDriveView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * 云空间：当前用量和可购买的存储套餐；购买先下单，再到支付页付款。
 */
class CloudDriveActivity : BaseActivity() {
    private val mAdapter = CloudDriveConfigAdapter()

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CloudDriveActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_cloud_drive

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("云空间")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The cached model is shown at once so the card is filled while loadUseConfig runs; before
        // any load it may be null.
        findViewById<CloudDriveView>(R.id.cloudView).setData(ThisUtils.cloudDriveModel)
        val recycler = findViewById<RecyclerView>(R.id.recyclerView)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position -> mAdapter.setSelectedPosition(position) }
        findViewById<android.view.View>(R.id.btn_buy).singleClick({ buy() })
        loadUseConfig()
        loadPlans()
    }

    private fun loadUseConfig() {
        // If this request fails, the error callback does nothing, so the card keeps the cached
        // value.
        RxHttp.get("featureUse/getUserUseConfig")
            .add("userId", UserSession.instance.userId)
            .asClass(CloudDriveResp::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // The fresh value replaces the shared cache before the card is redrawn, so later
                // readers of ThisUtils.cloudDriveModel get it too.
                ThisUtils.cloudDriveModel = it.`object`
                findViewById<CloudDriveView>(R.id.cloudView).setData(it.`object`)
            }, {})
    }

    private fun loadPlans() {
        RxHttp.postForm("api/cloudDrive/getPlanList")
            .add("appid", "YOUR_APP_ID")
            .asClass(CloudDriveConfigResp::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // Only the first entry of data is used. Its selIndex becomes the preselected row,
                // and an empty list counts as a failure.
                if (it.code == 200 && it.data.isNotEmpty()) {
                    // The selection is set before setList, so the rows bound by that refresh
                    // already show it.
                    mAdapter.selectedPosition = it.data[0].selIndex
                    mAdapter.setList(it.data[0].plans)
                } else showToast("获取套餐失败")
            }, { showToast("获取套餐失败") })
    }

    /** Orders the chosen plan and opens its payment page; storage comes only with a paid order. */
    private fun buy() {
        // With no selected row, the toast is shown and the order is never sent.
        val plan = mAdapter.getSelectedItem() ?: return showToast("请选择套餐")
        showNonCancelableProgress()
        RxHttp.postForm("api/cloudDrive/createOrder")
            .add("appid", "YOUR_APP_ID")
            .add("userId", UserSession.instance.userId)
            .add("planId", plan.id)
            .add("payType", "1")
            .asClass(JsonObject::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                dismissProgressDialogs()
                // A missing "code" field reads as null and counts as a failure. On 200, the URL in
                // obj.orderUrl opens the pay page with type "1", matching payType "1" in the
                // request.
                if (it.get("code")?.asInt == 200) {
                    startActivity(H5PayActivity.createIntent(this, it.getAsJsonObject("obj").get("orderUrl").asString, "1"))
                } else showToast(it.get("msg")?.asString ?: "下单失败")
            }, {
                dismissProgressDialogs()
                showToast("下单失败")
            })
    }
}
