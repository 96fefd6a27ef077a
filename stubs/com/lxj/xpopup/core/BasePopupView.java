// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core): a popup view shown full screen in an
// Android Dialog over a shadow colour; a tap on the shadow dismisses it.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {

    public boolean destroyOnDismiss;
    public int shadowBgColor = 0x6F000000;
    private Dialog dialog;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
        // A tap on the shadow always dismisses in this stub. XPopup lets dismissOnTouchOutside
        // switch that off.
        setOnClickListener(v -> dismiss());
    }

    /** Layout of the popup's content. */
    protected abstract int getImplLayoutId();

    /** Puts the inflated content into this view. */
    protected void initPopupContent() {
        View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
        // Taps on the content stay there instead of reaching the shadow.
        content.setClickable(true);
        addView(content);
    }

    /** Called once the content is inflated, before the first show. */
    protected void onCreate() {
    }

    public BasePopupView show() {
        if (!created) {
            initPopupContent();
            created = true;
            onCreate();
        }
        if (dialog == null) {
            dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(shadowBgColor));
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
        if (destroyOnDismiss) {
            // Dropped with its dialog; a later show() builds the content again.
            ((ViewGroup) getParent()).removeView(this);
            dialog = null;
            removeAllViews();
            created = false;
        }
    }
}
