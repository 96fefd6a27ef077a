/*
 * Hosts a web checkout page in a WebView and hands payment-scheme links to an external payment
 * app. init reads the order URL and pay type from the intent, and shouldOverrideUrlLoading routes
 * every navigation by pay type: app schemes go to launchWeixin or launchAlipay, other links reload
 * inside the WebView. A successful launch sets pendingPayResult, and onPause records the time.
 * onResume then shows a non-cancelable dialog whose buttons set RESULT_OK and finish.
 */
package com.multi.type.rcd.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util.click.singleClick

import com.multi.type.rcd.R
import com.multi.type.rcd.base.BaseActivity
import com.multi.type.rcd.entity.WebAppInterface
import com.multi.type.rcd.util.FuncSwitchUtils
import com.qmuiteam.qmui.widget.QMUITopBarLayout

@SuppressLint("all")
class H5PayActivity : BaseActivity() {
    private var payType = "wxpay"
    private var referer = ""
    private lateinit var mWebAppInterface: WebAppInterface
    private var pendingPayResult = false
    private var lastPauseTime = 0L
    /**
     * Both getters call findViewById on every access, so they only work once the layout is set,
     * from init onward.
     */
    private val topBar get() = findViewById<QMUITopBarLayout>(R.id.topBar)
    private val webView get() = findViewById<WebView>(R.id.webView)

    companion object {
        // Lives in the companion, so it is shared by every instance in the process; createIntent
        // clears it before each launch.
        private var sPaying = false
        fun isPaying() = sPaying
        fun setPaying(value: Boolean) { sPaying = value }

        // The extra keys must match the ones init reads.
        fun createIntent(context: Context?, orderUrl: String, payType: String): Intent {
            setPaying(false)
            return Intent(context, H5PayActivity::class.java).apply {
                putExtra("PayType", payType)
                putExtra("OrderUrl", orderUrl)
            }
        }
    }

    override fun getLayoutId() = R.layout.pay_webview
    override fun init() {
        val orderUrl = intent.getStringExtra("OrderUrl")
        // A missing or empty order URL closes the screen before anything is loaded.
        if(orderUrl.isNullOrEmpty()) {
            finish()
            return
        }

        // With no extra, the default "wxpay" stays. Any other value takes the scheme branch in
        // shouldOverrideUrlLoading.
        payType = intent.getStringExtra("PayType") ?: payType
        topBar.setTitle("确认订单")
        topBar.addLeftBackImageButton().singleClick({ finish() }, 200L)

        referer = FuncSwitchUtils.getPayReferer()
        // If no referer is cached yet, a fetch is requested; navigations in the "wxpay" branch
        // read it again later.
        if (TextUtils.isEmpty(referer)) FuncSwitchUtils.requestSwitchSetData()

        webView.settings.javaScriptEnabled = true
        mWebAppInterface = WebAppInterface(mContext)
        // Pages can reach this object as AndroidJs; onPause and showConfirmDialog also call its
        // hideLoadingDialog.
        webView.addJavascriptInterface(mWebAppInterface, "AndroidJs")
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Closes the progress dialog shown just before the first load, once the page
                // reports full progress.
                if (newProgress == 100) dismissProgressDialogs()
            }
        }

        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            // Returns true on every path, so the WebView never navigates by itself; each load goes
            // through the calls below.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                if (payType == "wxpay") {
                    if (url.startsWith("weixin://")) {
                        launchWeixin(url)
                    } else {
                        // Read again on each navigation so a referer fetched after init is picked
                        // up; an empty value falls back to the fixed default.
                        referer = FuncSwitchUtils.getPayReferer()
                        if (referer.isEmpty()) referer = "https://www.paysite.example/"
                        val headers = HashMap<String, String>().apply {
                            put("Referer", referer)
                        }
                        webView.loadUrl(url, headers)
                    }
                } else {
                    if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                        launchAlipay(url)
                    } else if (url.startsWith("http") || url.startsWith("https")) {
                        webView.loadUrl(url)
                    } else {
                        return true
                    }
                }
                return true
            }
        }

        // Shown before the first load and dismissed by the progress callback above.
        showNonCancelableProgress()
        println("orderUrl=$orderUrl")
        webView.loadUrl(orderUrl)
    }

    override fun onDestroy() {
        FuncSwitchUtils.requestSwitchSetData()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        println("onPause")
        // onResume compares against this to tell a brief pause from a real switch to another app.
        lastPauseTime = System.currentTimeMillis()
        mWebAppInterface.hideLoadingDialog()
    }

    override fun onResume() {
        super.onResume()
        println("onResume")
        // Only ask for the payment result after the user actually left for the payment app
        if (System.currentTimeMillis() - lastPauseTime < 600) return
        if (pendingPayResult) {
            pendingPayResult = false
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        mWebAppInterface.hideLoadingDialog()
        val dialog = Dialog(mContext, R.style.style_Dialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.call_alart)
        // Both dialog buttons share this listener, so either one returns RESULT_OK and closes the
        // screen.
        val listener = View.OnClickListener {
            dialog.dismiss()
            setResult(RESULT_OK)
            finish()
        }

        dialog.findViewById<View>(R.id.tv_sendting).singleClick(listener)
        dialog.findViewById<View>(R.id.tv_send).singleClick(listener)
        dialog.show()
    }

    private fun launchAlipay(url: String) {
        try {
            mContext.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
            pendingPayResult = true
            // Here the result is set as soon as the app opens; the weixin path sets it only from
            // the dialog.
            setResult(RESULT_OK)
        } catch (e: Exception) {
            e.printStackTrace()
            showWarningTip("请先安装支付宝，再发起支付")
        }
    }

    private fun launchWeixin(url: String) {
        try {
            mContext.startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            })
            pendingPayResult = true
        } catch (e: Exception) {
            e.printStackTrace()
            showWarningTip("请先安装微信，再发起支付")
        }
    }
}
