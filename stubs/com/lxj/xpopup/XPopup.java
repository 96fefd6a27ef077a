// Stand-in for XPopup (com.lxj.xpopup.XPopup): the builder HomeFragment uses to show a custom popup.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class XPopup {

    private static int shadowBgColor = 0x6F000000;

    private XPopup() {
    }

    /** Colour laid over the screen behind a popup. */
    public static int getShadowBgColor() {
        return shadowBgColor;
    }

    public static class Builder {
        private final Context context;
        private boolean destroyOnDismiss;
        private int shadowBgColor = XPopup.shadowBgColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder isDestroyOnDismiss(boolean destroyOnDismiss) {
            this.destroyOnDismiss = destroyOnDismiss;
            return this;
        }

        public Builder shadowBgColor(int color) {
            this.shadowBgColor = color;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.destroyOnDismiss = destroyOnDismiss;
            popupView.shadowBgColor = shadowBgColor;
            return popupView;
        }
    }
}
