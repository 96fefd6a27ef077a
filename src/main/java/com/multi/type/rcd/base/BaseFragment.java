/*
 * Shared base for the app's QMUI fragments: it inflates and binds the layout, runs initViews and a
 * one-time lazyLoad, and handles EventBus registration and feedback dialogs. Each show method
 * closes the progress, loading and tip dialogs before opening its own, so at most one tracked
 * dialog is on screen. onDestroy unregisters from EventBus and closes whatever is still open.
 * Subclasses supply getLayoutId and override the empty hooks.
 */
package com.multi.type.rcd.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.multi.type.rcd.dialog.LoadingDialog;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends QMUIFragment {

    /**
     * Cleared after the first onViewCreated, so lazyLoad runs once per instance even if the view
     * is rebuilt.
     */
    private boolean firstShow = true;
    protected Context hostContext;
    protected Activity hostActivity;
    /**
     * Bound to the main looper, so delayed tip dismissals run on the UI thread.
     */
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    private LoadingDialog progressDialog;
    private QMUITipDialog loadingTipDialog;
    private QMUITipDialog toastDialog;

    @Override
    protected View onCreateView() {
        // The host references are set here. The show methods read hostActivity, so they must not
        // be called before the view is created.
        hostActivity = getActivity();
        hostContext = getContext();
        View rootView = LayoutInflater.from(hostActivity).inflate(getLayoutId(), null);
        // Binding happens before initViews, so initViews can use the bound views.
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    protected void onViewCreated(@NonNull View view) {
        super.onViewCreated(view);
        if (firstShow) {
            lazyLoad();
            firstShow = false;
        }
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        // The reference is dropped even when the dialog was already hidden, so the next show
        // starts from an empty slot.
        progressDialog = null;
    }

    protected void dismissLoadingDialog() {
        if (loadingTipDialog != null) {
            if (loadingTipDialog.isShowing()) {
                loadingTipDialog.dismiss();
            }
        }
        loadingTipDialog = null;
    }

    private void dismissToastDialog() {
        if (toastDialog != null) {
            if (toastDialog.isShowing()) {
                toastDialog.dismiss();
            }
        }
        toastDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0x401 reaches onSystemPermissionBack; other results go only to the
        // superclass.
        if (requestCode == 0x401) {
            onSystemPermissionBack();
        }
    }

    @Override
    public void onDestroy() {
        // Undoes registerEventBus; fragments that never registered skip the call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Dialogs are closed after super.onDestroy; each helper accepts a null or already hidden
        // dialog.
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissToastDialog();
    }

    protected void registerEventBus() {
        // The check lets this be called repeatedly without registering a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void showSuccessTip(String msg) {
        // Nothing is shown while the host activity is finishing.
        if (hostActivity.isFinishing()) {
            return;
        }
        // Clearing all three dialog slots first leaves only the new tip on screen.
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissToastDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(hostContext);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(msg);
        toastDialog = builder.create();
        toastDialog.show();
        // The tip closes itself after 1000 ms; the delayed task dismisses this tip only, not a
        // newer one.
        uiHandler.postDelayed(toastDialog::dismiss, 1000);
    }

    protected void showProgressDialog() {
        if (hostActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissToastDialog();
        // Each call builds a new LoadingDialog, replacing the one just dismissed.
        progressDialog = new LoadingDialog(hostContext, false);
        progressDialog.show();
    }

    protected void showFailTip(String msg) {
        if (hostActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissToastDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(hostContext);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        toastDialog = builder.create();
        toastDialog.show();
        uiHandler.postDelayed(toastDialog::dismiss, 1000);
    }

    protected void showInfoTip(String msg) {
        if (hostActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissToastDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(hostContext);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        toastDialog = builder.create();
        toastDialog.show();
        uiHandler.postDelayed(toastDialog::dismiss, 1000);
    }

    protected void showDefaultLoadingTip() {
        showLoadingTip("");
    }

    protected void showLoadingTip(String msg) {
        if (hostActivity.isFinishing()) {
            return;
        }
        dismissProgressDialog();
        dismissLoadingDialog();
        dismissToastDialog();
        loadingTipDialog = null;
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(hostContext);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        loadingTipDialog = builder.create(false);
        loadingTipDialog.show();
    }

    protected void onSystemPermissionBack() {
        // By default this only logs; subclasses override it to react to the 0x401 result.
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    protected abstract int getLayoutId();

    /**
     * Called after binding and before the view is returned.
     */
    protected void initViews() {

    }

    /**
     * Called once, from the first onViewCreated.
     */
    protected void lazyLoad() {

    }

    /**
     * MainActivity tells each tab page whether it is the one on screen.
     */
    public void setPageSelected(boolean selected) {
    }
}
