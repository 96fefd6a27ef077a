// Stand-in for the NetEase Yidun one-click login SDK's UI settings,
// com.netease.nis.quicklogin.helper.UnifyUiConfig. The authorisation page these settings style is
// never opened here (QuickLogin.onePass fails at once), so the builder keeps none of them.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class UnifyUiConfig {

    private UnifyUiConfig() {
    }

    public static class Builder {

        public Builder setStatusBarColor(int value) {
            return this;
        }

        public Builder setStatusBarDarkColor(boolean value) {
            return this;
        }

        public Builder setNavigationHeight(int value) {
            return this;
        }

        public Builder setNavigationIconDrawable(Drawable value) {
            return this;
        }

        public Builder setNavigationTitle(String value) {
            return this;
        }

        public Builder setNavigationTitleColor(int value) {
            return this;
        }

        public Builder setLogoIconDrawable(Drawable value) {
            return this;
        }

        public Builder setLogoWidth(int value) {
            return this;
        }

        public Builder setLogoHeight(int value) {
            return this;
        }

        public Builder setLogoTopYOffset(int value) {
            return this;
        }

        public Builder setMaskNumberColor(int value) {
            return this;
        }

        public Builder setMaskNumberSize(int value) {
            return this;
        }

        public Builder setSloganDpSize(int value) {
            return this;
        }

        public Builder setSloganColor(int value) {
            return this;
        }

        public Builder setLoginBtnText(String value) {
            return this;
        }

        public Builder setLoginBtnWidth(int value) {
            return this;
        }

        public Builder setLoginBtnHeight(int value) {
            return this;
        }

        public Builder setLoginBtnTextSize(int value) {
            return this;
        }

        public Builder setLoginBtnTextColor(int value) {
            return this;
        }

        public Builder setLoginBtnBackgroundRes(String value) {
            return this;
        }

        public Builder setPrivacyTextColor(int value) {
            return this;
        }

        public Builder setPrivacyProtocolColor(int value) {
            return this;
        }

        public Builder setPrivacySize(int value) {
            return this;
        }

        public Builder setPrivacyBottomYOffset(int value) {
            return this;
        }

        public Builder setCheckedImageDrawable(Drawable value) {
            return this;
        }

        public Builder setUnCheckedImageDrawable(Drawable value) {
            return this;
        }

        public Builder setPrivacyState(boolean value) {
            return this;
        }

        /**
         * Ignores the context and every setting and returns a new empty config on each call, where
         * the SDK's build puts the builder's settings into the config it returns.
         */
        public UnifyUiConfig build(Context context) {
            return new UnifyUiConfig();
        }
    }
}
