/*
 * Sets up the customer-service chat SDK once through a lazily created singleton, then builds the
 * user's identity and a device/app profile for it. The constructor runs initSdk, so the helper,
 * request base and image loader are in place before initChat or getUnreadCount use the SDK.
 * initChat and getUnreadCount both read the current user from UserSession and pick the display
 * name by the same login-type rule, so the chat session and the unread-count query name the user
 * the same way.
 */
package app.kf.chat;

import android.os.Build;

import app.login.onepass.UserSession;

import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;
import com.multi.type.rcd.App;
import com.multi.type.rcd.loginAndVip.model.User;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.R;

/**
 * 使用七陌客服
 */
public class KfChatManager {

    public static KfChatManager getInstance() {
        return Holder.getInstance();
    }

    public KfStartHelper kfStartHelper;

    public KfChatManager() {
        initSdk();
    }

    /**
     * INSTANCE is created when Holder is first touched, which happens on the first getInstance
     * call rather than when KfChatManager loads.
     */
    public static class Holder {
        public static final KfChatManager INSTANCE = new KfChatManager();

        public static KfChatManager getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Maps login-type codes "1" to "6" to Chinese labels for the reported profile; any other code
     * gives the "unknown" label.
     */
    public final String getLoginTypeName(String loginType) {
        switch (loginType) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
        }
        return "未知";
    }

    public final void initSdk() {
        kfStartHelper = KfStartHelper.getInstance();
        // Points the SDK's HTTP requests at the base URL held in RequestUrl.TENCENT_REQUEST; this
        // is set before any chat call is made.
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        kfStartHelper.setImageLoader(new KfImageLoader());
    }

    public void initChat() {
        User user = UserSession.getInstance().getUser();

        // Runs before initSdkChat so the profile parameters are handed to IMChatManager before the
        // chat starts.
        reportAppInfo(user);

        String username = "";
        // Login type "1" (account login) identifies the user by username; every other type uses
        // the nickname.
        if ("1".equals(user.getLoginType())) {
            username = user.getUsername();
        } else {
            username = user.getNickName();
        }
        kfStartHelper.initSdkChat("YOUR_KF_ACCESS_ID", username, user.getId());
    }

    /**
     * Builds a JSON map of app, device and user details with Chinese keys and passes it to
     * IMChatManager as extra user parameters. If any put throws JSONException, the error is
     * printed and nothing is sent.
     */
    public final void reportAppInfo(User user) {
        try {
            JSONObject objectId = new JSONObject();
            objectId.put("包名", "com.multi.type.rcd");
            objectId.put("App版本", "v3.4.3");
            objectId.put("App名称", App.getInstance().getString(R.string.app_name));
            objectId.put("公司", App.getInstance().getString(com.multi.type.rcd.R.string.company));
            objectId.put("渠道", App.getInstance().getString(com.multi.type.rcd.R.string.channel));
            objectId.put("手机型号", Build.MODEL);
            objectId.put("手机类型", Build.BRAND);
            objectId.put("手机系统版本", Build.VERSION.RELEASE);
            objectId.put("AndroidSDK", Build.VERSION.SDK_INT);


            objectId.put("用户ID", user.getId());
            objectId.put("用户名", user.getUsername());
            objectId.put("用户昵称", user.getNickName());
            // VIP status is sent as a "yes" or "no" string, not as a boolean.
            objectId.put("会员用户", UserSession.getInstance().isVip() ? "是" : "不是");
            objectId.put("用户登录方式", getLoginTypeName(user.getLoginType()));

            IMChatManager.getInstance().setUserOtherParams("", objectId, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without calling the listener when no user is logged in, so callers get no callback
     * in that case.
     */
    public void getUnreadCount(IMChatManager.HttpUnReadListen httpUnReadListen) {
        if (!UserSession.getInstance().isLogin()) {
            return;
        }
        User user = UserSession.getInstance().getUser();
        String userName = "";
        if ("1".equals(user.getLoginType())) {
            userName = user.getUsername();
        } else {
            userName = user.getNickName();
        }
        IMChatManager.getInstance().getMsgUnReadCountFromService("YOUR_KF_ACCESS_ID", userName
                , user.getId(), httpUnReadListen);
    }

}
