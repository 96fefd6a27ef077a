package com.multi.type.rcd.loginAndVip.ui;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.login.onepass.UserSession;
import app.util.MathUtils;
import app.util.PrefsHelper;
import app.util.VipConfigHolder;

import com.multi.type.rcd.base.BaseActivity;
import com.multi.type.rcd.entity.SwitchSetData;
import com.multi.type.rcd.loginAndVip.model.CouponModel;
import com.multi.type.rcd.loginAndVip.model.OrderModel;
import com.multi.type.rcd.loginAndVip.model.VipConfigModel;
import com.multi.type.rcd.loginAndVip.model.VipGoodsModel;
import com.multi.type.rcd.util.FuncSwitchUtils;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;

/**
 * Base of the VIP purchase screens: loads the goods (api/vip/getGoodsList), keeps the selected
 * goods, the pay method and the activity and coupon times, and pays: api/vip/createOrder gives the
 * order page, which H5PayActivity opens. Nothing here makes the user VIP; when the pay page comes
 * back with RESULT_OK the VIP state is asked of the backend again (api/userIsVip).
 * Request tags: 10001 the activity and coupons (BaseVipActivity), 10002 the goods.
 */
public abstract class BasePayActivity extends BaseActivity {

    /**
     * type is the int form: 1 for the VIP page, 2 for the VIP dialog page.
     */
    public enum PageTypeEnum {
        PAGE_TYPE_VIP(1), PAGE_TYPE_DIALOG_VIP(2);

        private final int type;

        PageTypeEnum(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Final and reused: each load clears and refills it, so callers holding getVipConfigList see
     * the new goods.
     */
    private final List<VipGoodsModel> vipConfigList = new ArrayList<>();
    /**
     * Null until goods load, and also when the server returns an empty list.
     */
    private VipGoodsModel selectedVip;
    /**
     * Gates isCouponAvailable; false until a subclass enables it.
     */
    private boolean couponEnabled;
    private PrefsHelper spUtils;

    /**
     * Registered as a field, during construction, before the activity starts, as the result API
     * requires.
     */
    private final ActivityResultLauncher<android.content.Intent> payLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only RESULT_OK asks for the VIP state again; a cancelled pay page changes
                // nothing.
                if (result.getResultCode() == RESULT_OK) {
                    FuncSwitchUtils.requestVipStatus();
                }
            });

    public abstract View getTopBarView();

    public abstract int getPageType();

    @Override
    public void init() {
        // Created first, because the start-time helpers below read spUtils and throw while it is
        // null.
        spUtils = new PrefsHelper(this, "PayConfig");
        initViews();
        initCouponState();
        // The goods load last, behind a blocking progress.
        loadVipPrices(true);
    }

    public void initViews() {
    }

    /** Coupon state and the activity request; BaseVipActivity fills it in. */
    public void initCouponState() {
    }

    /** Called when a request has answered: tag 10001 the activity, 10002 the goods. */
    public void onDataLoaded(int tag) {
    }

    /** Called when a request failed: tag 10001 the activity, 10002 the goods. */
    public void onTradeError(int tag) {
    }

    public void onCouponLoaded(CouponModel couponModel) {
    }

    /**
     * With showLoading false the refresh is quiet; the dismiss calls run either way.
     */
    public void loadVipPrices(boolean showLoading) {
        if (showLoading) {
            showNonCancelableProgress();
        }
        RxHttp.postForm("api/vip/getGoodsList")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserSession.getInstance().getUserId())
                .asClass(VipConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(model -> {
                    dismissProgressDialogs();
                    // A non-200 answer keeps the previous goods list and selection.
                    if (model.getCode() != 200) {
                        onTradeError(10002);
                        return;
                    }
                    // The holder is updated before the local list, and only on a 200 answer.
                    VipConfigHolder.setVipConfig(model);
                    vipConfigList.clear();
                    vipConfigList.addAll(model.getObj());
                    // The goods the server flags are selected; with none flagged, the first.
                    selectedVip = vipConfigList.isEmpty() ? null : vipConfigList.get(0);
                    for (VipGoodsModel goods : vipConfigList) {
                        // If several goods are flagged, the last flagged one wins.
                        if (goods.isSelect() == 1) {
                            selectedVip = goods;
                        }
                    }
                    // Subclasses see the new list before the coupon and price are redrawn.
                    onDataLoaded(10002);
                    refreshPriceInfo();
                }, e -> {
                    dismissProgressDialogs();
                    onTradeError(10002);
                });
    }

    public List<VipGoodsModel> getVipConfigList() {
        return vipConfigList;
    }

    public VipGoodsModel getSelectedVip() {
        return selectedVip;
    }

    public void setSelectedVip(VipGoodsModel selectedVip) {
        this.selectedVip = selectedVip;
    }

    /** The selected goods' price: what the pay buttons check and the total shows. */
    public String getProductId() {
        return selectedVip == null ? null : selectedVip.getProductPrice();
    }

    /** After a change of goods: the coupon for them, which redraws the price. */
    public void refreshPriceInfo() {
        refreshCoupon();
    }

    public void refreshCoupon() {
    }

    public CouponModel findValidCoupon() {
        return null;
    }

    /** The coupon of the selected goods; BaseVipActivity keeps it. */
    public CouponModel getCouponModel() {
        return null;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public void setCouponEnabled(boolean couponEnabled) {
        this.couponEnabled = couponEnabled;
    }

    /** A claimed coupon of the selected goods whose time has not run out. */
    public boolean isCouponAvailable() {
        CouponModel coupon = getCouponModel();
        // An unclaimed coupon (start 0) is unavailable, although getRemainderTime would return its
        // full length.
        return couponEnabled && coupon != null && coupon.getCouponStartTime() > 0
                && getRemainderTime(coupon.getDownTimeMills(), 2, coupon.getCouponStartTime()) > 0;
    }

    /** The price less the available coupon's amount, never below 0. */
    public String getDiscountPrice(String price) {
        CouponModel coupon = getCouponModel();
        // coupon is non-null past this check, since isCouponAvailable has already tested it.
        if (!isCouponAvailable() || TextUtils.isEmpty(price) || TextUtils.isEmpty(coupon.getPrice())) {
            return price;
        }
        try {
            // For example, price "30" and coupon "5" give 25 before formatting, and coupon "40"
            // gives 0 through Math.max.
            double rest = MathUtils.subtract(Double.parseDouble(price), Double.parseDouble(coupon.getPrice()), 2);
            return MathUtils.format(Math.max(0, rest));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public CharSequence buildPriceSpan(String price) {
        // The span covers index 0 to 1, the ¥ sign, which is drawn at 60% size.
        SpannableString span = new SpannableString("¥" + price);
        span.setSpan(new RelativeSizeSpan(0.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public PrefsHelper getSpUtils() {
        return spUtils;
    }

    public long getActivityStartTime() {
        // 0 means no start was saved; getRemainderTime then returns the full length.
        return spUtils.getLong("key_activity_start_time", 0);
    }

    /**
     * Accepts any key, though getActivityStartTime reads only key_activity_start_time.
     */
    public void saveActivityStartTime(String key) {
        spUtils.putLong(key, System.currentTimeMillis());
    }

    public void clearActivityStartTime() {
        // Stored as 0 rather than removed, which reads the same as never started.
        spUtils.putLong("key_activity_start_time", 0);
    }

    /** The time left of an activity (type 1, from the saved activity start) lasting downTimeMills. */
    public long calcRemainderTime(long downTimeMills, int type) {
        // For example, a length of 3,600,000 ms started 1,000,000 ms ago leaves 2,600,000.
        return getRemainderTime(downTimeMills, type, getActivityStartTime());
    }

    /** The time left of something lasting downTimeMills from startTime; the whole time if not started. */
    public long getRemainderTime(long downTimeMills, int type, long startTime) {
        // Any start at or below 0 counts as not started.
        if (startTime <= 0) {
            return downTimeMills;
        }
        // Clamped at 0 once expired; for example, start 1,000, length 500 and now 1,200 leave 300.
        return Math.max(0, startTime + downTimeMills - System.currentTimeMillis());
    }

    /** Shows the pay methods the switch allows (payMethod 1 both, 2 WeChat, 3 Alipay) and checks the first. */
    public void initPayOptions(RadioButton rbWechat, RadioButton rbAlipay) {
        // Any value other than the Alipay-only and WeChat-only constants shows both options, with
        // WeChat checked.
        int method = FuncSwitchUtils.INSTANCE.getPayMethod();
        rbWechat.setVisibility(method == SwitchSetData.PAY_METHOD_ALIPAY ? View.GONE : View.VISIBLE);
        rbAlipay.setVisibility(method == SwitchSetData.PAY_METHOD_WECHAT ? View.GONE : View.VISIBLE);
        // Exactly one button starts checked, and it is always a visible one.
        rbWechat.setChecked(method != SwitchSetData.PAY_METHOD_ALIPAY);
        rbAlipay.setChecked(method == SwitchSetData.PAY_METHOD_ALIPAY);
    }

    /** The same for the sheets, whose methods are rows with a selectable icon. */
    public void updatePayOptions(View viewWechat, View viewAlipay, ImageView ivWechat, ImageView ivAlipay) {
        int method = FuncSwitchUtils.INSTANCE.getPayMethod();
        viewWechat.setVisibility(method == SwitchSetData.PAY_METHOD_ALIPAY ? View.GONE : View.VISIBLE);
        viewAlipay.setVisibility(method == SwitchSetData.PAY_METHOD_WECHAT ? View.GONE : View.VISIBLE);
        // As with the radio buttons, exactly one visible icon starts selected.
        ivWechat.setSelected(method != SwitchSetData.PAY_METHOD_ALIPAY);
        ivAlipay.setSelected(method == SwitchSetData.PAY_METHOD_ALIPAY);
    }

    /** The sheets' close: leaves the screen and pays nothing. */
    public void closeSheet() {
        // Goes through checkCouponBeforeExit, so subclasses can intercept leaving.
        checkCouponBeforeExit();
    }

    /** Creates the order at the backend and opens its pay page: WeChat ("wxpay") or Alipay. */
    public void pay(boolean isWechat, VipGoodsModel goods) {
        // Null goods means the list never loaded or was empty; no order is created.
        if (goods == null) {
            showToast("会员数据加载失败");
            return;
        }
        // The same payType string goes both to the backend and to the pay page.
        String payType = isWechat ? "wxpay" : "alipay";
        showNonCancelableProgress();
        RxHttp.postForm("api/vip/createOrder")
                .add("appid", "YOUR_APP_ID")
                .add("userId", UserSession.getInstance().getUserId())
                .add("productKey", goods.getProductKey())
                .add("payType", payType)
                .asClass(OrderModel.class)
                .to(RxLife.toMain(this))
                .subscribe(order -> {
                    dismissProgressDialogs();
                    // Needs code 200, an order and a non-empty page URL; anything else shows the
                    // server's message or a default.
                    if (order.getCode() == 200 && order.getObj() != null && !TextUtils.isEmpty(order.getObj().getOrderUrl())) {
                        payLauncher.launch(H5PayActivity.Companion.createIntent(this, order.getObj().getOrderUrl(), payType));
                    } else {
                        showWarningTip(TextUtils.isEmpty(order.getMsg()) ? "下单失败，请重试" : order.getMsg());
                    }
                }, e -> {
                    dismissProgressDialogs();
                    showWarningTip("下单失败，请重试");
                });
    }

    /** Leaving the screen; VipCenterActivity first offers a coupon or the VIP dialog. */
    public void checkCouponBeforeExit() {
        // The base only finishes; overrides decide whether to leave.
        finish();
    }

    @Override
    protected void doOnBackPressed() {
        checkCouponBeforeExit();
    }
}
