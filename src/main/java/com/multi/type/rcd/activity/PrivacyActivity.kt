/*
 * Shows one of three documents in a web view, chosen by the integer "type" extra that start puts
 * on the intent. Type 0 asks a server for the privacy policy page URL, and falls back to a bundled
 * asset when the reply code is not 200 or the request fails. Type 2 and every other value load
 * bundled assets directly. When a page finishes loading, injectPolicyContent fills text into it
 * through JavaScript calls. For type 0 this happens only after the fallback asset was loaded,
 * which loadPolicy marks through loadFailed.
 */
package com.multi.type.rcd.activity

import android.content.Context
import android.view.View
import android.widget.Checkable
import app.ads.AdSdkManager
import app.login.onepass.ApiConfig
import app.util.click.lastClickTime
import com.multi.type.rcd.R
import com.multi.type.rcd.R.id
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.loginAndVip.model.ChannelIdConfig
import com.multi.type.rcd.loginAndVip.model.PolicyInfoModel
import com.multi.type.rcd.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

class PrivacyActivity : BaseActivity() {
    /**
     * Read from the "type" extra in init: 0 is the remote policy, 2 is the bundled purchase notes,
     * and any other value is the bundled user agreement.
     */
    private var pageType = 0
    /**
     * Set only by loadPolicy's fallback paths, so for type 0 injection runs on the bundled page
     * and never on the server page.
     */
    private var loadFailed = false

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(id.topBar)
        val backButton = topBar.addLeftBackImageButton()
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val currentTimeMillis = System.currentTimeMillis()
                // Taps within 200 ms of the last accepted one are ignored; taps at 1000 and 1150
                // ms finish the activity once. A Checkable button skips this check.
                if (currentTimeMillis - backButton.lastClickTime > 200 || backButton is Checkable) {
                    backButton.lastClickTime = currentTimeMillis
                    finish()
                }
            }
        })
        // A missing extra defaults to 0, which takes the remote policy path.
        pageType = intent.getIntExtra("type", 0)
        val webView = findViewById<ProgressWebView>(id.webView)
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Runs after every finished load, so the JavaScript calls reach a fully loaded page
        // instead of being sent right after loadUrl.
        webView.setOnPageFinishedListener {
            if (pageType == 0) {
                if (loadFailed) {
                    injectPolicyContent()
                }
            } else {
                injectPolicyContent()
            }
        }
        when (pageType) {
            0 -> {
                topBar.setTitle("隐私政策")
                loadPolicy()
            }
            2 -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    /**
     * Each script result is ignored through an empty callback. The company and app names come from
     * string resources and are placed inside single-quoted script arguments.
     */
    fun injectPolicyContent() {
        val webView = findViewById<ProgressWebView>(id.webView)

        // 注入公司名称
        webView.evaluateJavascript("setCompany('${getString(R.string.company)}')") { }

        // 注入应用名称
        webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") { }

        // 注入VIP会员内容
        webView.evaluateJavascript("setVipContent('\u4e13\u4e1a\u5f55\u97f3\u3001\u97f3\u9891\u8f6c\u6587\u5b57\u3001\u97f3\u9891\u964d\u566a\u3001\u5b9e\u65f6\u8f6c\u6587\u5b57\u3001\u65e0\u5e7f\u544a\u6253\u6270')") { }

        // 注入第6条通知
        if (AdSdkManager.isPrivacyRestrictedChannel()) {
            // Sent only when AdSdkManager reports a privacy restricted channel.
            webView.evaluateJavascript("setNotice('6.\u82e5\u60a8\u4e0d\u60f3\u63a5\u53d7\u4e2a\u6027\u5316\u5e7f\u544a\u670d\u52a1\uff0c\u60a8\u53ef\u4ee5\u5728\u3010\u6211\u7684-\u4e2a\u6027\u5316\u63a8\u8350\u3011\u8fdb\u884c\u5173\u95ed\u7ba1\u7406\u3002\u82e5\u60a8\u9009\u62e9\u5173\u95ed\uff0c\u60a8\u770b\u5230\u7684\u5e7f\u544a\u6570\u91cf\u4e0d\u4f1a\u51cf\u5c11\uff0c\u4f46\u672c\u4ea7\u54c1\u5c06\u4e0d\u518d\u5411\u60a8\u5c55\u793a\u4e2a\u6027\u5316\u5e7f\u544a\uff0c\u60a8\u770b\u5230\u7684\u5e7f\u544a\u5c06\u53ef\u80fd\u4e0e\u60a8\u7684\u504f\u597d\u76f8\u5173\u5ea6\u964d\u4f4e')") { }
        }
        // 注入QQ信息（小米渠道）
        if ("xiaomi" == getString(R.string.channel)) {
            // Sent only when the channel string resource equals this one value.
            webView.evaluateJavascript("setQQ('\u6216\u8005\u6dfb\u52a0QQ\uff1a123456789\u4e0e\u6211\u4eec\u53d6\u5f97\u8054\u7cfb\u3002')") { }
        }
    }

    /**
     * Shows a loading message and posts the package id and channel id. RxLife.toMain delivers the
     * parsed PolicyInfoModel on the main thread and ties the request to this activity's lifecycle.
     */
    fun loadPolicy() {
        showMessage("加载中...")
        RxHttp
            .postForm("api/getPolicyInfo")
            .add("umengid", "com.multi.type.rcd")
            .add("channelId", ChannelIdConfig.getValue())
            .asClass(PolicyInfoModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { model ->
                    dismissAlertDialog()
                    println("onNext: $model")
                    if (model.code == 200) {
                        // The page URL is ApiConfig.policyBaseUrl with pageUrl appended directly,
                        // and loadFailed stays false.
                        findViewById<ProgressWebView>(id.webView)
                            .loadUrl(ApiConfig.policyBaseUrl + model.obj.pageUrl)
                    } else {
                        // Set before loadUrl so the finish listener already sees true when the
                        // asset page completes.
                        loadFailed = true
                        findViewById<ProgressWebView>(id.webView)
                            .loadUrl("file:///android_asset/privacy_policy.html")
                    }
                },
                { e ->
                    dismissAlertDialog()
                    // Network and parse errors take the same fallback as a non-200 code.
                    loadFailed = true
                    e.printStackTrace()
                    println("onError: " + Unit)
                    findViewById<ProgressWebView>(id.webView)
                        .loadUrl("file:///android_asset/privacy_policy.html")
                }
            )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    companion object {
        /**
         * Lets Java callers use PrivacyActivity.start without going through the companion.
         */
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context starts nothing and gives no error.
            if (context == null) {
                return
            }
            // The type goes in as the "type" extra, the same key init reads.
            AnkoInternals.internalStartActivity(context, PrivacyActivity::class.java, arrayOf<Pair<String, Any?>>("type" to type))
        }
    }
}
