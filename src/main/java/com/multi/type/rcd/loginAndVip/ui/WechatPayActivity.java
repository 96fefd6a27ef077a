/*
 * Shows an order page in a WebView and hands weixin: payment links to an external app. init reads
 * the order URL from the intent, configures the WebView and loads the page behind a non-cancelable
 * progress dialog, which the chrome client dismisses at full progress. Opening a weixin: link sets
 * pendingPay; the next onResume clears it and shows a dialog whose buttons return RESULT_OK and
 * close the screen. The static helpers give the anonymous callbacks access to activity members,
 * and Companion.newIntent builds the intent that init expects.
 */
package com.multi.type.rcd.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.multi.type.rcd.R;
import com.multi.type.rcd.base.BaseActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 交易微信支付页面
 */
@SuppressLint({"all"})
public final class WechatPayActivity extends BaseActivity {

    public static final Companion companion = new Companion(null);
    // Set after a weixin: link is launched and consumed once by onResume, so returning from the
    // payment app shows the result dialog a single time.
    private boolean pendingPay;
    // Raw map from view id to view, created on the first lookup in findCachedView.
    private HashMap viewCache;

    // These static accessors let the anonymous WebView callbacks reach the activity's fields and
    // private methods.
    public static final Context getContext(WechatPayActivity activity) {
        return activity.mContext;
    }

    public static final void onPageLoaded(WechatPayActivity activity) {
        activity.dismissProgressDialogs();
    }

    public static final boolean isWeChatInstalled(WechatPayActivity activity) {
        return activity.hasWeChatInstalled();
    }

    public static final void setPendingPay(WechatPayActivity activity, boolean pending) {
        activity.pendingPay = pending;
    }

    // The view argument is not used; only the text is shown as a warning tip.
    public static final void showTipOnView(WechatPayActivity activity, View view, String str) {
        activity.showWarningTip(str);
    }

    // WeChat counts as installed if the SDK says so. Otherwise every installed package is scanned
    // for the WeChat package name, and false is returned only when neither check finds it.
    private final boolean hasWeChatInstalled() {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this.mContext, "YOUR_WECHAT_APP_ID");
        Intrinsics.checkNotNullExpressionValue(wxApi, "wxApi");
        if (wxApi.isWXAppInstalled()) {
            return true;
        }
        Context mContext = this.mContext;
        Intrinsics.checkNotNullExpressionValue(mContext, "mContext");
        PackageManager pm = mContext.getPackageManager();
        Iterable packages = pm.getInstalledPackages(0);
        Intrinsics.checkNotNullExpressionValue(packages, "mContext.packageManager.getInstalledPackages(0)");
        // 再从已安装应用列表中查找微信包名
        Iterator it = packages.iterator();
        while (it.hasNext()) {
            if (Intrinsics.areEqual(((PackageInfo) it.next()).packageName, "com.tencent.mm")) {
                return true;
            }
        }
        return false;
    }

    // Both buttons share one listener, so closing and confirming behave the same: the dialog is
    // dismissed, the result is set to RESULT_OK (-1) and the activity finishes.
    private final void showPayDialog() {
        final Dialog dialog = new Dialog(this.mContext, R.style.CustomDialog);
        dialog.setContentView(R.layout.login_dialog_wechat_pay);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                setResult(-1);
                finish();
            }
        };
        ((QMUIAlphaTextView) dialog.findViewById(R.id.payDialogDone)).setOnClickListener(listener);
        ((QMUIAlphaTextView) dialog.findViewById(R.id.payDialogClose)).setOnClickListener(listener);
        dialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity_wechat_pay;
    }

    // Each view is looked up once and then served from the map, with int ids boxed as keys. A null
    // from findViewById is stored as well; because a null entry reads as a miss, the lookup simply
    // runs again next time.
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void init() {
        // A null or empty extra leaves nothing to show, so the screen closes before any view
        // setup.
        String orderUrl = getIntent().getStringExtra("OrderUrl");
        if (orderUrl == null || orderUrl.length() == 0) {
            finish();
            return;
        }
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).setTitle("确认订单");
        ((QMUITopBarLayout) findCachedView(R.id.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findCachedView(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(webView, "webView");
        
        WebSettings settings = webView.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings, "webView.settings");
        // The page gets JavaScript, UTF-8 as its default text encoding and permission for scripts
        // to open windows; each step fetches the same WebView through the cache.
        settings.setJavaScriptEnabled(true);
        
        WebView webView2 = (WebView) findCachedView(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(webView2, "webView");
        WebSettings settings2 = webView2.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings2, "webView.settings");
        settings2.setDefaultTextEncodingName("UTF-8");
        
        WebView webView3 = (WebView) findCachedView(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(webView3, "webView");
        WebSettings settings3 = webView3.getSettings();
        Intrinsics.checkNotNullExpressionValue(settings3, "webView.settings");
        settings3.setJavaScriptCanOpenWindowsAutomatically(true);
        
        WebView webView4 = (WebView) findCachedView(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(webView4, "webView");
        webView4.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // The progress dialog shown in init is dismissed when loading reaches 100.
                if (progress == 100) {
                    WechatPayActivity.onPageLoaded(WechatPayActivity.this);
                }
            }
        });
        
        WebView webView5 = (WebView) findCachedView(R.id.webView);
        Intrinsics.checkNotNullExpressionValue(webView5, "webView");
        
        webView5.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                if (handler != null) {
                    handler.cancel();
                }
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Intrinsics.checkNotNullParameter(request, "request");
                String url = request.getUrl().toString();
                Intrinsics.checkNotNullExpressionValue(url, "request.url.toString()");
                
                // Every navigation is consumed here with true. Without WeChat only a tip is shown
                // and nothing loads; weixin links go to an external VIEW intent; any other link is
                // loaded by hand.
                if (!WechatPayActivity.isWeChatInstalled(WechatPayActivity.this)) {
                    WechatPayActivity.showTipOnView(WechatPayActivity.this,
                            (QMUITopBarLayout) WechatPayActivity.this.findCachedView(R.id.topBar), "请先安装微信，再发起支付");
                } else{
                    // The weixin scheme goes to whichever app handles ACTION_VIEW, and pendingPay
                    // is set afterwards so onResume knows a payment was started.
                    if (url.startsWith("weixin://")) {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        WechatPayActivity.getContext(WechatPayActivity.this).startActivity(intent);
                        WechatPayActivity.setPendingPay(WechatPayActivity.this, true);
                    }else {
                        // Other links are loaded here with a Referer header added; returning
                        // true keeps the WebView from loading them a second time.
                        Map<String, String> extraHeaders = new HashMap();
                        extraHeaders.put("Referer", "https://www.payment.example/");
                        ((WebView) findCachedView(R.id.webView)).loadUrl(url, extraHeaders);
                        return true;
                    }
                }
                return true;
            }
        });
        
        // The dialog is shown before loadUrl so that the load is covered from its start.
        showNonCancelableProgress();
        String formatString = "orderUrl=" + orderUrl;
        // Prints the order URL to standard output before loading it.
        System.out.println(formatString);
        ((WebView) findCachedView(R.id.webView)).loadUrl(orderUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the dialog opens, so later resumes without a new payment show
        // nothing.
        if (this.pendingPay) {
            this.pendingPay = false;
            showPayDialog();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Stores orderUrl under the same OrderUrl key that init reads. A null orderUrl throws a
         * NullPointerException, while context goes to the Intent unchecked.
         */
        public final Intent newIntent(Context context, String orderUrl) {
            Intrinsics.checkNotNullParameter(orderUrl, "orderUrl");
            Intent intent = new Intent(context, WechatPayActivity.class);
            intent.putExtra("OrderUrl", orderUrl);
            return intent;
        }
    }
}
