/*
 * Non-cancelable coupon dialog sized to 80% of the screen width, listing the coupons of a
 * VipActivityModel under a countdown. onCreate runs in a fixed order: content view, width, then
 * bindView finds the views and hides the coupon area when there are no coupons. After that come
 * the list, click handlers and timer, each relying on views bound earlier. Both buttons cancel the
 * timer, notify the listener and dismiss. When the countdown finishes, the coupon views are hidden
 * while the dialog stays open.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.main.common.base.adapter.CouponAdapter;

import com.multi.type.rcd.R;
import com.multi.type.rcd.loginAndVip.model.CouponModel;
import com.multi.type.rcd.loginAndVip.model.VipActivityModel;
import com.multi.type.rcd.view.MaxLimitRecyclerView;
import com.multi.type.rcd.view.countdowntime.CountDownTimerView;

import java.util.List;

public class CouponDialog extends Dialog {

    public ImageView ivClose;

    public TextView tvUse;
    public TextView tvTicket;
    public CountDownTimerView timerCountDownView;
    public View llTicket;
    public MaxLimitRecyclerView rvTicket;

    public long countDownTime;
    public List<CouponModel> model;
    public CouponAdapter adapter;

    /**
     * May be null; both click handlers check before calling it.
     */
    public CouponListener listener;


    public interface CouponListener {
        void onUse();

        void onClose();
    }

    public CouponDialog(Context context, VipActivityModel model, long countDownTime, CouponListener listener) {
        super(context, R.style.Dialog);
        this.listener = listener;
        this.countDownTime = countDownTime;
        // A null activity model leaves the coupon list null, which bindView treats as having no
        // coupons.
        if (null != model) {
            this.model = model.getCouponList();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        setupDialogWidth();
        // With outside taps and back presses ignored, this class closes the dialog only through
        // the close and use buttons, each of which notifies the listener first.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // bindView must run before the following steps because they dereference the view fields it
        // assigns.
        bindView();
        setupRecyclerView();
        bindClick();
        startCountDown();
    }

    public final void bindClick() {
        ivClose.setOnClickListener(this::onCloseClicked);
        tvUse.setOnClickListener(this::onUseClicked);
    }

    private void onUseClicked(View view) {
        // The timer is stopped first so its finish callback cannot fire on a dismissed dialog's
        // views.
        if (null != timerCountDownView) {
            timerCountDownView.cancelDownTimer();
        }
        if (null != listener) {
            listener.onUse();
        }
        // The listener is notified before dismiss, while the dialog is still showing.
        dismiss();
    }

    /**
     * As in onUseClicked, the timer is cancelled before dismissing.
     */
    private void onCloseClicked(View view) {
        if (null != timerCountDownView) {
            timerCountDownView.cancelDownTimer();
        }
        if (null != listener) {
            listener.onClose();
        }
        dismiss();
    }

    public final void startCountDown() {
        // Duration and finish listener are set before starting, so the callback is in place when
        // the timer ends.
        timerCountDownView.setDownTime(countDownTime);
        timerCountDownView.setDownTimerListener(this::onCountDownFinished);
        timerCountDownView.startDownTimer();
    }

    private void onCountDownFinished() {
        // Only the coupon views are hidden; the use and close buttons remain.
        hideTicketViews();
    }

    public final void setupRecyclerView() {
        adapter = new CouponAdapter();
        rvTicket.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTicket.setAdapter(adapter);
        // The list may be null here when the dialog was built without an activity model.
        adapter.setList(model);
    }

    public final void setupDialogWidth() {
        Display d = getWindow().getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        Point size = new Point();
        d.getSize(size);
        // A screen 1080 pixels wide gives a dialog width of 864.
        p.width = (int) (size.x * 0.8); //宽度设置为屏幕宽度的0.8
        getWindow().setAttributes(p);
    }

    /**
     * 隐藏优惠券相关view
     */
    public final void hideTicketViews() {
        llTicket.setVisibility(View.GONE);
        tvTicket.setVisibility(View.GONE);
        rvTicket.setVisibility(View.GONE);
    }

    public final void bindView() {
        ivClose = findViewById(R.id.iv_close);
        tvUse = findViewById(R.id.tv_use);
        tvTicket = findViewById(R.id.tv_ticket);
        timerCountDownView = findViewById(R.id.count_down_view);
        llTicket = findViewById(R.id.ll_ticket);
        rvTicket = findViewById(R.id.recyclerview);

        // The title and container are hidden, but the recycler view itself stays visible with no
        // rows.
        if (null == model || model.isEmpty()) {
            tvTicket.setVisibility(View.GONE);
            llTicket.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and shows the dialog in one call; the instance is not returned, so it closes through
     * its own buttons.
     */
    public static void show(
            Context context,
            VipActivityModel model,
            long countDownTime,
            CouponListener listener) {
        new CouponDialog(context, model, countDownTime, listener).show();
    }
}
