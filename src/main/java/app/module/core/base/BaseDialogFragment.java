/*
 * Base fragment that inflates and binds a layout, loads data once, can register with EventBus, and
 * manages three feedback dialogs that never show together. onCreateView captures the activity and
 * context, inflates getLayoutId(), binds views and then calls initViews; onViewCreated calls
 * initData only on the first view creation. Every show method first dismisses all three dialog
 * fields, so at most one of them is visible at a time. Timed tips close through a one-second
 * callback on the main-thread handler, and onDestroy unregisters from EventBus and dismisses
 * whatever is still open.
 */
package app.module.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.multi.type.rcd.base.BaseFragment;
import com.multi.type.rcd.dialog.LoadingDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseDialogFragment extends BaseFragment {
    public Activity mActivity;
    public Context mContext;
    public LoadingDialog progressDialog;
    public QMUITipDialog loadingDialog;
    public QMUITipDialog tipDialog;
    /**
     * Bound to the main looper, so the delayed dismiss callbacks run on the UI thread whichever
     * thread schedules them.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared after the first onViewCreated, so recreating the view later in the same fragment
     * instance does not reload data.
     */
    public boolean isFirstShow = true;
    /**
     * 系统权限页面返回
     */
    public void onSystemPermissionBack() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }
    @Override
    public View onCreateView() {
        // The show methods read mActivity, so they must not be called before this runs or they
        // throw on a null field.
        mActivity = getActivity();
        mContext = getContext();
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against a container.
        View view = LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        // Binding happens before initViews so subclasses can already use bound fields there.
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }
    public abstract int getLayoutId();
    public void initViews() {

    }
    //首次显示时加载数据
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        if (isFirstShow) {
            initData();
            isFirstShow = false;
        }

    }
    public void initData() {

    }

    /**
     * The isRegistered guard lets subclasses call this more than once without registering the same
     * subscriber twice; onDestroy undoes it.
     */
    public void registerBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1025 triggers onSystemPermissionBack; every result still reaches the
        // superclass first.
        if (requestCode == 1025) {
            onSystemPermissionBack();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dialogs are dismissed after super.onDestroy, and each dismiss method nulls its field so
        // no dialog is kept after destruction.
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog();
    }

    public void showProgressDialog() {
        // Showing a dialog on a finishing activity can fail, so the call is dropped instead.
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog();
        progressDialog = new LoadingDialog(mContext, false);
        progressDialog.show();
    }
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is nulled even if the dialog was already hidden, so the next show always
        // builds a new instance.
        progressDialog = null;
    }

    public void showSuccessDialog(String message) {
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(mContext);
        builder.setIconType(2);
        builder.setTipWord(message);
        loadingDialog = builder.create();
        loadingDialog.show();
        // The delayed callback dismisses whatever loadingDialog holds after 1000 ms, so if another
        // timed tip replaced it meanwhile, that newer one is closed.
        handler.postDelayed(this::dismissLoadingDialog, 1000);
    }

    /**
     * Same flow as showSuccessDialog with icon type 3; the tip is stored in loadingDialog so the
     * timed dismiss finds it.
     */
    public void showErrorDialog(String message) {
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog(); // 先关闭当前的
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(mContext);
        builder.setIconType(3);
        builder.setTipWord(message);
        loadingDialog = builder.create();
        loadingDialog.show();
        handler.postDelayed(this::dismissLoadingDialog, 1000);
    }

    public void showInfoDialog(String message) {
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(mContext);
        builder.setIconType(4);
        builder.setTipWord(message);
        loadingDialog = builder.create();
        loadingDialog.show();
        handler.postDelayed(this::dismissLoadingDialog, 1000);
    }

    /**
     * Stored in tipDialog with no timed dismiss, so it stays until dismissTipDialog or another
     * show call closes it.
     */
    public void showPersistentTip(String message) {
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(mContext);
        builder.setIconType(1);
        builder.setTipWord(message);
        tipDialog = builder.create();
        tipDialog.show();
    }

    public void showNonCancelableTip(String tipText) {
        if (mActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissTipDialog();
        dismissLoadingDialog();
        tipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(mContext);
        builder.setIconType(1);
        builder.setTipWord(tipText);
        // Passing false to create is the only difference from showPersistentTip.
        tipDialog = builder.create(false);
        tipDialog.show();
    }

    public void showEmptyTip() {
        showNonCancelableTip("");
    }
    public void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = null;
    }

    /**
     * Final so subclasses cannot change what the delayed callbacks from the timed tips run.
     */
    public final void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }


}
