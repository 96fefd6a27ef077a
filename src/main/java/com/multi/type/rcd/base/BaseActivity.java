/*
 * Gives the app's screens a fixed startup order and one field for each kind of tip or progress
 * dialog. onCreate runs installSplash, picks the status bar style, sets mContext and mActivity,
 * runs onPreCreate, inflates getLayoutId, binds views with ButterKnife and then calls init. Seven
 * show methods first check that the activity is not finishing or destroyed and clear the progress,
 * alert and transient slots, so one of these dialogs shows at a time. onDestroy unregisters the
 * EventBus subscriber and clears the dialog fields.
 */
package com.multi.type.rcd.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import com.multi.type.rcd.dialog.LoadingDialog;

import butterknife.ButterKnife;

import com.multi.type.rcd.R;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 基础
 */
public abstract class BaseActivity extends QMUIActivity {

    /**
     * Holds the tip from showSuccessTip, showDelayedMessage or showWarningTip;
     * dismissTransientDialogs dismisses it and sets it back to null.
     */
    public QMUITipDialog tipDialog;
    /**
     * Holds the dialog from showAlertDialog or showMessage, so dismissAlertDialog closes either
     * one.
     */
    public QMUITipDialog alertDialog;
    public LoadingDialog progressDialog;
    /**
     * Shared by showPlainMessage and showMessageTip; each of them replaces the other's tip.
     */
    public QMUITipDialog messageTip;
    /**
     * Set by the three showTimed tips; dismissTransientDialogs dismisses it but leaves the field
     * set.
     */
    public QMUITipDialog timedDialog;
    /**
     * Both are set to this in onCreate; LoadingDialog is built from mContext, so the progress
     * methods depend on onCreate having run.
     */
    public Context mContext;
    public BaseActivity mActivity;
    /**
     * Bound to the main looper, so the delayed dismissals run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 展示空白对话框
     */
    public void showEmptyAlert() {
        showAlertDialog("");
    }

    /**
     * 展示默认空消息
     */
    public void showDefaultMessage() {
        showMessage("");
    }

    public void showTimedFailTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(message);
        timedDialog = builder.create();
        timedDialog.show();
        // The one-second dismissal is posted through the given view, so view must not be null. It
        // calls dismissTransientDialogs, which also closes tipDialog: a fail tip at 0 s followed
        // by showSuccessTip at 0.5 s closes the success tip at 1 s.
        view.postDelayed(() -> dismissTransientDialogs(), 1000);
    }

    /**
     * 展示弹窗
     */
    public void showAlertDialog(String message) {
        // Showing a dialog window on a finishing or destroyed activity is skipped entirely.
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            alertDialog = null;
            final QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
            builder.setTipWord(message);
            // create(false) builds a non-cancelable dialog, so it stays until dismissAlertDialog
            // or another show method closes it.
            alertDialog = builder.create(false);
            alertDialog.show();
        }
    }

    public final void dismissTransientDialogs() {
        // The lifecycle checks apply only to tipDialog; timedDialog below is dismissed whenever it
        // is showing.
        if (tipDialog != null && tipDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            tipDialog.dismiss();
        }
        tipDialog = null;
        if (timedDialog != null && timedDialog.isShowing()) {
            timedDialog.dismiss();
        }
    }

    /**
     * 展示进度框
     *
     * @param onDismissListener 回调
     */
    public void showProgressDialog(DialogInterface.OnDismissListener onDismissListener) {
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            progressDialog = new LoadingDialog(mContext, true);
            // Dismissing the dialog through dismissProgressDialogs, for example when a later show
            // method replaces it, also triggers this listener.
            progressDialog.setOnDismissListener(onDismissListener);
            progressDialog.show();
        }
    }

    public void showPlainMessage(String message) {
        // Unlike the guarded show methods, this one neither checks the lifecycle nor clears the
        // other slots. It uses the default create(), whereas showMessageTip uses create(false).
        if (messageTip != null) messageTip.dismiss();
        messageTip = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        messageTip = builder.create();
        messageTip.show();
    }

    public <T extends Parcelable> T getParcelableExtra(String key) {
        // Returns null when the activity has no intent or the key is absent.
        return getParcelableExtra(getIntent(), key);
    }

    /**
     * 注册总线
     */
    public void registerIfNeeded() {
        // EventBus rejects a second registration of the same subscriber, so this check makes
        // repeated calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 展示空白消息弹窗
     */
    public void showEmptyMessageTip() {
        showMessageTip("");
    }

    /**
     * 展示提示框，一秒后自动消失
     *
     * @param message 信息
     */
    public void showSuccessTip(String message) {
        // Shows an info-icon tip that closes after one second.
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
            builder.setTipWord(message);
            tipDialog = builder.create();
            tipDialog.show();
            // The dismissal closes tipDialog and also any timedDialog that is showing at that
            // moment.
            handler.postDelayed(() -> dismissTransientDialogs(), 1000);
        }

    }

    /**
     * 消失弹窗
     */
    public void dismissAlertDialog() {
        // The field is set to null even when the guard skips dismiss, so the dialog is no longer
        // tracked.
        if (alertDialog != null && alertDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            alertDialog.dismiss();
        }
        alertDialog = null;
    }

    /**
     * 封装一个无法取消的
     */
    public void showNonCancelableProgress() {
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            // Passes false where showProgressDialog passes true, and attaches no dismiss listener.
            progressDialog = new LoadingDialog(mContext, false);
            progressDialog.show();
        }
    }

    public void showDelayedMessage(String message) {
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            // Shows a success-icon tip right away and closes it after one second.
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
            builder.setTipWord(message);
            tipDialog = builder.create();
            tipDialog.show();
            handler.postDelayed(() -> dismissTransientDialogs(), 1000);
        }
    }

    public void showMessageTip(String message) {
        // Any previous message tip is dismissed before the new one takes its place.
        if (messageTip != null) messageTip.dismiss();
        messageTip = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(message);
        messageTip = builder.create(false);
        messageTip.show();
    }

    public void showMessage(String message) {
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
            builder.setTipWord(message);
            // The default create() is used here, unlike showAlertDialog's create(false).
            alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after finish so the slide animation applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void showTimedInfoTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(message);
        timedDialog = builder.create();
        timedDialog.show();
        view.postDelayed(() -> dismissTransientDialogs(), 1000);
    }

    public void showWarningTip(String message) {
        if (!isDestroyed() && !isFinishing()) {
            dismissProgressDialogs();
            dismissAlertDialog();
            dismissTransientDialogs();
            QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
            builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
            builder.setTipWord(message);
            tipDialog = builder.create();
            tipDialog.show();
            handler.postDelayed(() -> dismissTransientDialogs(), 1000);
        }
    }

    public void dismissProgressDialogs() {
        // The field is cleared whether or not the guard allowed dismiss.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // The message tip is dismissed whenever progress dialogs are cleared, but its field is
        // kept.
        if (messageTip != null) messageTip.dismiss();
    }

    public <T extends Parcelable> T getParcelableExtra(Intent intent, String key) {
        if (intent == null) return null;
        return intent.getParcelableExtra(key);
    }

    /**
     * 决定 onCreate 中使用哪种状态栏样式，默认返回 true，按需复写
     */
    public boolean isTranslucentStatusBar() {
        // True selects QMUIStatusBarHelper.translucent in onCreate; false selects the light status
        // bar mode.
        return true;
    }

    /**
     * Passed to setContentView in onCreate.
     */
    public abstract int getLayoutId();

    /**
     * Runs after mContext and mActivity are set and before the layout is inflated.
     */
    public void onPreCreate() {

    }

    /**
     * Runs before super.onCreate, where a launcher screen installs its splash screen.
     */
    public void installSplash() {

    }

    /**
     * Called last in onCreate, after ButterKnife has bound the views.
     */
    public abstract void init();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0x401 goes to handleSystemPermissionReturn and every other code goes to
        // logActivityResult. Both are hooks that only print unless overridden.
        super.onActivityResult(requestCode, resultCode, data);
        // 从系统权限设置页返回
        if (requestCode == 0x401) {
            handleSystemPermissionReturn();
        } else {
            logActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * By default this only writes a line to standard output.
     */
    public void handleSystemPermissionReturn() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        installSplash();
        super.onCreate(savedInstanceState);
        // This flag only picks the status bar style: true gives the immersive
        // style, false the default one. It does not register the bus; registerIfNeeded must be
        // called for that.
        if (isTranslucentStatusBar()) {
            // These two calls run after super.onCreate, as the QMUI helpers need the activity's
            // window.
            QMUIStatusBarHelper.translucent(this);
        } else {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }

        this.mContext = this;
        this.mActivity = this;
        // Sets the bottom-slide enter animation for this screen as it opens.
        overridePendingTransition(R.anim.anim_slide_in_bottom, R.anim.anim_slide_out_bottom);//activity跳转效果
        onPreCreate();
        setContentView(getLayoutId());
        // Binding must follow setContentView, or the views it looks up would not exist yet.
        ButterKnife.bind(this);
        init();
    }

    @Override
    public void onDestroy() {
        // Unregistering here means bus events stop reaching this activity before its teardown.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // These run after super.onDestroy, when isDestroyed() is already true. The
        // isShowing/isDestroyed guards therefore skip the dismiss calls for progress, alert and
        // tip dialogs, and only the fields are cleared. The message tip and timed dialog are
        // dismissed without those guards.
        dismissProgressDialogs();
        dismissAlertDialog();
        dismissTransientDialogs();
    }

    public void showTimedSuccessTip(View view, String message) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(message);
        timedDialog = builder.create();
        timedDialog.show();
        // Like the other timed tips, this is closed by dismissTransientDialogs one second later,
        // which also closes any tipDialog shown in between.
        view.postDelayed(() -> dismissTransientDialogs(), 1000);
    }

    public void logActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the request code, result code and intent to standard output.
        System.out.println("doOnActivityResult-requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
    }

    public void showToast(String message) {
        // Shown with the short duration; needs no dialog field and is not cleared by the dismiss
        // methods.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

}
