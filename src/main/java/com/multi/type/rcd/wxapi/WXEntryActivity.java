/*
 * Passes the launching intent to the WeChat API held by WxApiHelper, which answers through onReq
 * or onResp on this activity. The activity then finishes at once and sets no layout of its own.
 * Responses are forwarded to WxApiHelper, and requests are ignored.
 */
package com.multi.type.rcd.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.login.onepass.WxApiHelper;

/** The screen the WeChat app answers to: hands its answer to WxApiHelper and closes. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxApiHelper.getInstance().api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxApiHelper.getInstance().onResp(resp);
    }
}
