/*
 * Starts a WeChat authorization login and relays its outcome. init creates one shared instance
 * that registers the app id, and login stores a listener and sends the request. onResp, given the
 * SDK's response, reports the code, a cancel or a failure to that listener.
 */
package app.login.onepass;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHelper {
    public static WxApiHelper instance;
    public final IWXAPI api;
    public AuthListener listener;

    public interface AuthListener {
        void onSuccess(String code);

        void onFail();

        void onCancel();
    }

    public WxApiHelper(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appId);
    }

    public static void init(Context context, String appId) {
        // Once an instance exists, later calls with another context or app id are ignored.
        if (instance == null)
            instance = new WxApiHelper(context, appId);
    }

    public static WxApiHelper getInstance() {
        return instance;
    }

    public void login(AuthListener listener) {
        // Only the latest listener is kept, so onResp reports to whichever caller started login
        // last.
        this.listener = listener;
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK -> {
                // The cast assumes every OK response passed here is a SendAuth.Resp.
                String code = ((SendAuth.Resp) resp).code;
                listener.onSuccess(code);
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL -> listener.onCancel();
            default -> listener.onFail();
        }
    }
}
