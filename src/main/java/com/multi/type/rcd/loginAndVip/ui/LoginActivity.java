/*
 * Drives the login screen: it enables the login button as the account and password fields change,
 * builds the agreement text with two clickable links, and sends every click through loginBtnClick.
 * Password login runs checkLoginInput, and then loginWithPassword posts to api/dologin. WeChat
 * login chains startWechatLogin, fetchWechatToken, fetchWechatUserInfo and registerWechatUser, and
 * falls back to loginWithUsername when registration returns code 1. Each successful path saves the
 * returned User in UserSession, may open VipCenterActivity in buy mode, and finishes; these
 * methods share the buyMode field, set from the isBuy extra, and the cached views.
 */
package com.multi.type.rcd.loginAndVip.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import app.login.onepass.SignUtil;
import app.login.onepass.UserSession;
import app.login.onepass.WxApiHelper;
import com.multi.type.rcd.App;
import com.multi.type.rcd.R;
import com.multi.type.rcd.activity.PrivacyActivity;
import com.multi.type.rcd.base.BaseActivity;
import com.multi.type.rcd.loginAndVip.model.UserConfigModel;
import com.multi.type.rcd.loginAndVip.model.User;
import com.multi.type.rcd.loginAndVip.model.WechatLoginModel;
import com.multi.type.rcd.loginAndVip.model.WechatUserInfo;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.anko.internals.AnkoInternals;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * Login screen started through LoginLauncher with an isBuy flag. The agree checkbox's selected
 * state is the consent flag that both login paths check before sending any request.
 */
public final class LoginActivity extends BaseActivity {


    /**
     * Single launcher instance used by start; it is built with a null marker, which the marker
     * constructor ignores.
     */
    public static final LoginLauncher companion = new LoginLauncher(null);
    /**
     * Copied from the isBuy extra at the end of init. When true, a successful login opens
     * VipCenterActivity for a user without VIP before this screen finishes.
     */
    private boolean buyMode;
    /**
     * Maps view ids, as boxed ints, to views for findView; it is created lazily on the first
     * lookup.
     */
    private HashMap viewCache;
    /**
     * Launches RegisterActivity; its callback finishes this screen when registration returns
     * RESULT_OK.
     */
    private ActivityResultLauncher<Intent> registerLauncher;

    /**
     * Static entry point that delegates to the launcher; a null context makes the launch a no-op.
     */
    public static final void start(@Nullable Context context, boolean isBuy) {
        companion.launch(context, isBuy);
    }

    @Override
    public int getLayoutId() {
        return R.layout.login_activity_login;
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * Returns the view for id and calls findViewById only on a cache miss. A null lookup is stored
     * too, but get then returns null again, so the next call retries findViewById instead of
     * keeping the null.
     */
    @Nullable
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Object view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return ((View) view);
    }


    @Override
    public void init() {

        ((QMUITopBarLayout) findView(R.id.topbar)).addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The top bar back button closes the screen without setting a result.
                        finish();
                    }
                });

        ((QMUITopBarLayout) findView(R.id.topbar)).setBackgroundAlpha(0);

        // AndroidX requires activity result launchers to be registered before the activity reaches
        // STARTED. Any result code other than RESULT_OK leaves the login screen open.
        registerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                if (it.getResultCode() == RESULT_OK) {
                    finish();
                }

            }
        });

        ((QMUIAlphaImageButton) findView(R.id.qib_login)).setEnabled(false);
        // Login stays disabled until both fields hold text. Each of the two watchers recomputes
        // that from the current lengths of both fields, so editing either field updates the
        // button.
        EditText accountEdit = (EditText) findView(R.id.et_account);
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                QMUIAlphaImageButton loginButton = (QMUIAlphaImageButton) findView(R.id.qib_login);
                loginButton.setEnabled(((EditText) findView(R.id.et_account)).length() > 0
                        && ((EditText) findView(R.id.et_password)).length() > 0);

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });
        EditText passwordEdit = (EditText) findView(R.id.et_password);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                QMUIAlphaImageButton loginButton = (QMUIAlphaImageButton) findView(R.id.qib_login);
                loginButton.setEnabled(((EditText) findView(R.id.et_account)).length() > 0
                        && ((EditText) findView(R.id.et_password)).length() > 0);

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });

        // WeChat login is hidden while no WeChat app id is configured
        boolean noWechatAppId = "".length() == 0;
        if (noWechatAppId) {
            ImageView ivTip = (ImageView) findView(R.id.iv_tip);
            ivTip.setVisibility(View.GONE);
            ((QMUIAlphaImageButton) findView(R.id.qib_wechat)).setVisibility(View.GONE);
        } else {
            // Creates the WeChat API object and registers the app id with it, only in the branch
            // where the WeChat controls stay visible.
            IWXAPI iwxApi = WXAPIFactory.createWXAPI(this, "", false);
            iwxApi.registerApp("");
        }

        // The span offsets below index this sentence: characters 11 to 16 are the first bracketed
        // title and 18 to 23 the second, with the separator at 17 left plain. Because the end
        // indexes 17 and 24 are exclusive, each span covers exactly one title, brackets included.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("登录即表示已阅读并同意《隐私政策》、《用户协议》");
        // Tapping the privacy link also ticks the agree box, so opening the document counts as
        // consent. PrivacyActivity gets 0 here and 1 for the terms link.
        ClickableSpan privSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ImageButton agreeButton = (QMUIAlphaImageButton) findView(R.id.qib_agree);
                agreeButton.setSelected(true);
                ((QMUIAlphaImageButton) findView(R.id.qib_agree)).setImageResource(R.mipmap.login_checkbox_sel);
                PrivacyActivity.start(mContext, 0);
            }
        };
        builder.setSpan(privSpan, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan termSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ImageButton agreeButton = (QMUIAlphaImageButton) findView(R.id.qib_agree);
                agreeButton.setSelected(true);
                ((QMUIAlphaImageButton) findView(R.id.qib_agree)).setImageResource(R.mipmap.login_checkbox_sel);
                PrivacyActivity.start(mContext, 1);
            }
        };
        builder.setSpan(termSpan, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Both links get the same blue, and the color spans cover exactly the clickable ranges.
        ForegroundColorSpan privColor = new ForegroundColorSpan(Color.parseColor("#5C99FF"));
        builder.setSpan(privColor, 11, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan termColor = new ForegroundColorSpan(Color.parseColor("#5C99FF"));
        builder.setSpan(termColor, 18, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView agreementView = (TextView) findView(R.id.tv_agreement);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the text
        // renders but the links do nothing.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(builder);
        // Read after all widgets are set up. It is only consulted when registration starts or when
        // a login response arrives.
        buyMode = getIntent().getBooleanExtra("isBuy", false);
    }

    /**
     * Shared click handler: it compares the clicked view with the cached views and runs one
     * matching branch. Register forwards buyMode as the isBuy extra and goes through
     * registerLauncher, so a successful registration also closes this screen.
     */
    public final void loginBtnClick(@NotNull View view) {
        if (Intrinsics.areEqual(view, findView(R.id.qtv_register))) {
            Intent intent = new Intent(mContext, RegisterActivity.class);
            intent.putExtra("isBuy", buyMode);
            registerLauncher.launch(intent);
        } else {
            if (Intrinsics.areEqual(view, findView(R.id.qib_password_op))) {
                ImageButton pwdOp = (QMUIAlphaImageButton) findView(R.id.qib_password_op);
                // Selected means the password is shown, and the icon and transformation method
                // follow the new state. After switching, the cursor is moved back to the end of
                // the text.
                pwdOp.setSelected(!pwdOp.isSelected());

                if (pwdOp.isSelected()) {
                    ((QMUIAlphaImageButton) findView(R.id.qib_password_op)).setImageResource(R.mipmap.login_password_show);
                    ((EditText) findView(R.id.et_password)).setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance());
                } else {
                    ((QMUIAlphaImageButton) findView(R.id.qib_password_op)).setImageResource(R.mipmap.login_password_hide);
                    ((EditText) findView(R.id.et_password)).setTransformationMethod(
                            PasswordTransformationMethod.getInstance());
                }
                ((EditText) findView(R.id.et_password)).setSelection(((EditText) findView(R.id.et_password)).length());

            } else if (Intrinsics.areEqual(view, findView(R.id.qib_login))) {
                checkLoginInput();

            } else if (Intrinsics.areEqual(view, findView(R.id.qib_wechat))) {
                startWechatLogin();

            } else if (Intrinsics.areEqual(view, findView(R.id.qib_agree))
                    || Intrinsics.areEqual(view, findView(R.id.tv_agreement))) {
                // Tapping the box or the agreement text toggles consent. The link spans, by
                // contrast, only ever set it to selected.
                ImageButton agreeButton = (QMUIAlphaImageButton) findView(R.id.qib_agree);
                agreeButton.setSelected(!agreeButton.isSelected());

                if (agreeButton.isSelected()) {
                    ((QMUIAlphaImageButton) findView(R.id.qib_agree)).setImageResource(R.mipmap.login_checkbox_sel);
                } else {
                    ((QMUIAlphaImageButton) findView(R.id.qib_agree)).setImageResource(R.mipmap.login_checkbox_nor);
                }
            }
        }
    }

    /**
     * Validates in order the account, the password and consent, shows the message for the first
     * check that fails, and stops there. Only when all three pass does it call loginWithPassword.
     * Text is not trimmed, so a single space counts as input.
     */
    private final void checkLoginInput() {
        EditText accountEdit = (EditText) findView(R.id.et_account);
        String account = accountEdit.getText().toString();

        boolean accountEmpty = account.length() == 0;
        if (accountEmpty) {
            showWarningTip("请输入账号");
            return;
        }

        EditText passwordEdit = (EditText) findView(R.id.et_password);
        String password = passwordEdit.getText().toString();

        boolean passwordEmpty = password.length() == 0;
        if (passwordEmpty) {
            showWarningTip("请输入密码");
            return;
        }

        ImageButton agreeButton = (QMUIAlphaImageButton) findView(R.id.qib_agree);
        boolean agreed = agreeButton.isSelected();
        if (agreed) {
            loginWithPassword(account, password);
            return;
        }

        showWarningTip("请阅读并同意隐私政策和用户协议");
    }

    /**
     * Shows a progress message, then posts the account, the MD5 of the password and the package
     * name. On code 200 it saves the returned user with the hash attached, may open the VIP center
     * and finishes. RxLife.toMain delivers results on the main thread and ties the request to this
     * activity's lifecycle.
     */
    private final void loginWithPassword(String account, String password) {
        showMessage("正在登录...");
        String encoded = SignUtil.md5(password);
        RxHttpFormParam param = RxHttp
                .postForm("api/dologin")
                .add("appid", "YOUR_APP_ID")
                .add("username", account)
                .add("pwd", encoded);
        Application context = App.getInstance();
        param.add("packageName", context.getPackageName())
                .asClass(UserConfigModel.class)
                .to(RxLife.toMain(this))
               .subscribe(
                        new Consumer<UserConfigModel>() {
                            @Override
                            public final void accept(UserConfigModel apiModel) {
                                // Dismissed first, so every outcome below closes the progress
                                // dialog.
                                dismissAlertDialog();
                                // Only code 200 counts as success here; any other code, including
                                // 1, takes the message branch.
                                boolean success = apiModel.getCode() == 200;
                                if (success) {

                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();


                                    User user = apiModel.getObj();
                                    // Stores the hash rather than the typed text, matching the
                                    // value sent as pwd.
                                    user.setPassword(encoded);
                                    UserSession.getInstance().saveUser(user);

                                    boolean isBuyMode = buyMode;
                                    // Buy mode sends a user without VIP to the VIP center. The
                                    // check reads UserSession, so it relies on saveUser having run
                                    // just above.
                                    if (isBuyMode) {
                                        UserSession sUserMgr = UserSession.getInstance();
                                        boolean isVip = sUserMgr.isVip();
                                        if ((!isVip)) {
                                            AnkoInternals.internalStartActivity(LoginActivity.this,
                                                    VipCenterActivity.class, new Pair[0]);
                                        }

                                    }
                                    finish();

                                } else {
                                    // A null or empty server message falls back to the generic
                                    // network tip.
                                    boolean msgEmpty = TextUtils.isEmpty(apiModel.getMsg());
                                    if (msgEmpty) {
                                        showWarningTip("网络异常，请重试！");
                                    } else {
                                        showWarningTip(apiModel.getMsg());
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) {
                                // Transport or parsing failure: close the dialog and show a
                                // generic failure tip.
                                dismissAlertDialog();
                                showWarningTip("登录失败");
                            }
                        }
                );
    }

    /**
     * Requires consent before contacting WeChat. An authorization code continues to
     * fetchWechatToken, while cancel and failure only show a tip, since no progress dialog is open
     * yet.
     */
    private final void startWechatLogin() {
        ImageButton agreeButton = (QMUIAlphaImageButton) findView(R.id.qib_agree);
        boolean agreed = agreeButton.isSelected();
        if (!agreed) {
            showWarningTip("请阅读并勾选用户协议");
            return;
        }

        WxApiHelper.init(this, "");
        WxApiHelper.getInstance().login(new WxApiHelper.AuthListener() {
            @Override
            public void onSuccess(String code) {
                fetchWechatToken(code);
            }

            @Override
            public void onCancel() {
                showWarningTip("用户取消");
            }

            @Override
            public void onFail() {
                showWarningTip("登录失败");
            }
        });
    }

    /**
     * Exchanges the authorization code for an access token and openid. The four format arguments
     * fill the four placeholders in order: base URL from resources, app id, secret and code. The
     * progress dialog shown here stays up through the following calls and is closed by whichever
     * step ends the chain.
     */
    private final void fetchWechatToken(String code) {
        showMessage("正在登录...");
        String url = String.format(
                "%ssns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
                Arrays.copyOf(new Object[]{getString(R.string.wechat_api_url), "", "", code}, 4));

       RxHttp
                .get(url)
                .asClass(WechatLoginModel.class)
               .to(RxLife.toMain(this))
               .subscribe(
                        new Consumer<WechatLoginModel>() {
                            @Override
                            public final void accept(WechatLoginModel response) {
                                // Success does not dismiss the dialog; the chain continues with
                                // the openid and token.
                                fetchWechatUserInfo(response.getOpenid(), response.getAccess_token());
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) {
                                // Closes the dialog opened above, because the chain ends here.
                                dismissAlertDialog();
                                showWarningTip("登录失败，请重试");
                            }
                        }
                );
    }

    /**
     * Fetches the WeChat profile with the token and openid. A non-null, non-empty errcode counts
     * as failure even though the HTTP call succeeded; otherwise the profile goes to
     * registerWechatUser.
     */
    private final void fetchWechatUserInfo(String openid, String accessToken) {
        String url = String.format(
                "%ssns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
                Arrays.copyOf(new Object[]{getString(R.string.wechat_api_url), accessToken, openid}, 3));


        RxHttp
                .get(url)
                .asClass(WechatUserInfo.class)
                .to(RxLife.toMain(this))
                .subscribe(
                        new Consumer<WechatUserInfo>() {
                            @Override
                            public final void accept(WechatUserInfo userInfo) {
                                boolean failed = (userInfo.getErrcode() != null) && (userInfo.getErrcode().length() != 0);
                                if (failed) {
                                    // Both failure paths here end the chain, so both close the
                                    // dialog left open by fetchWechatToken.
                                    dismissAlertDialog();
                                    showWarningTip("登录失败，请重试");
                                } else {
                                    registerWechatUser(userInfo);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) {
                                dismissAlertDialog();
                                showWarningTip("登录失败，请重试");
                            }
                        }
                );
    }


    /**
     * Registers the WeChat user with the openid as username, the MD5 of the openid as pwd,
     * loginType 2 and the nickname. Code 200 completes login, and any other code except 1 shows
     * the message. On code 1, loginWithUsername gets the openid as both account and password; it
     * hashes the password again, so the pwd it sends equals the one sent here, and it closes the
     * dialog that is still open.
     */
    private final void registerWechatUser(WechatUserInfo userInfo) {
        String encoded = SignUtil.md5(userInfo.getOpenid());
        RxHttpFormParam param = RxHttp
                .postForm("api/doRegister")
                .add("appid", "YOUR_APP_ID")
                .add("username", userInfo.getOpenid())
                .add("pwd", encoded)
                .add("loginType", "2")
                .add("nickName", userInfo.getNickname());
        Application context = App.getInstance();
        param.add("packageName", context.getPackageName())
                .asClass(UserConfigModel.class)
                .to(RxLife.toMain(this))
               .subscribe(
                        new Consumer<UserConfigModel>() {
                            @Override
                            public final void accept(UserConfigModel apiModel) {
                                boolean success = apiModel.getCode() == 200;
                                if (success) {
                                    dismissAlertDialog();
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                                    User user = apiModel.getObj();
                                    user.setPassword(encoded);
                                    UserSession.getInstance().saveUser(user);

                                    boolean isBuyMode = buyMode;
                                    // Unlike loginWithPassword, VIP status comes from the returned
                                    // user: in buy mode, getIsVip() equal to 0 opens the VIP
                                    // center before the screen finishes.
                                    boolean isVip = user.getIsVip() == 0;
                                    if (isBuyMode && isVip) {
                                        AnkoInternals.internalStartActivity(LoginActivity.this, VipCenterActivity.class, new Pair[0]);
                                    }
                                    finish();
                                } else if (apiModel.getCode() == 1) {
                                    // Code 1: log in with the same credentials instead
                                    loginWithUsername(userInfo.getOpenid(), userInfo.getOpenid());
                                } else {
                                    dismissAlertDialog();
                                    boolean isEmpty = TextUtils.isEmpty(apiModel.getMsg());
                                    if (isEmpty) {
                                        showWarningTip("网络异常，请重试！");
                                    } else {
                                        showWarningTip(apiModel.getMsg());
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) {
                                // Ends the WeChat chain on a transport or parsing error, closing
                                // the dialog.
                                dismissAlertDialog();
                                showWarningTip("网络异常，请重试！");
                            }
                        }
                );
    }

    /**
     * Logs in an already registered WeChat account. It sends the same request as loginWithPassword
     * but shows no new progress message, because the dialog from fetchWechatToken is still open;
     * the response handler dismisses it first.
     */
    private final void loginWithUsername(String account, String password) {
        String encoded = SignUtil.md5(password);

        RxHttp
                .postForm("api/dologin")
                .add("appid", "YOUR_APP_ID")
                .add("username", account)
                .add("pwd", encoded)
                .add("packageName", App.getInstance().getPackageName())
                .asClass(UserConfigModel.class)
                .to(RxLife.toMain(this))
               .subscribe(
                        new Consumer<UserConfigModel>() {
                            @Override
                            public final void accept(UserConfigModel apiModel) {
                                dismissAlertDialog();
                                boolean success = apiModel.getCode() == 200;
                                if (success) {
                                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                    User user = apiModel.getObj();
                                    user.setPassword(encoded);
                                    UserSession.getInstance().saveUser(user);

                                    boolean isBuyMode = buyMode;
                                    // Same rule as registerWechatUser: in buy mode, getIsVip() of
                                    // 0 opens the VIP center before finishing.
                                    boolean isVip = user.getIsVip() == 0;
                                    if (isBuyMode && isVip) {
                                        AnkoInternals.internalStartActivity(LoginActivity.this, VipCenterActivity.class, new Pair[0]);
                                    }
                                    finish();
                                } else {
                                    boolean isEmpty = TextUtils.isEmpty(apiModel.getMsg());
                                    if (isEmpty) {
                                        showWarningTip("网络异常，请重试！");
                                    } else {
                                        showWarningTip(apiModel.getMsg());
                                    }
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) {
                                dismissAlertDialog();
                                showWarningTip("登录失败");
                            }
                        }
                );
    }


    /**
     * Static starter with no state of its own; launch puts isBuy into the intent extras, and init
     * reads it back.
     */
    public static final class LoginLauncher {
        private LoginLauncher() {
        }

        /**
         * Delegating constructor whose marker argument is ignored; the companion field calls it
         * with null.
         */
        public LoginLauncher(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final void launch(@Nullable Context context, final boolean isBuy) {
            if (context != null) {
                // Anko starts LoginActivity and puts each pair into the intent as an extra.
                AnkoInternals.internalStartActivity(context, LoginActivity.class, new Pair[]{TuplesKt.to("isBuy", isBuy)});
            }
        }
    }
}
