/*
 * Shows a non-cancellable privacy consent dialog and remembers acceptance in the "LuckyPrivacy"
 * preferences. showPrivacy compares the stored "first" flag and "version" string with "3.4.3" and
 * creates and shows the dialog only when consent is still needed. The first show() runs onCreate,
 * which inflates the layout, looks up the views and wires both buttons; show() then builds the
 * message with tappable, colored policy titles. Accepting writes the flags, then notifies the
 * listener and dismisses. Refusing only notifies and dismisses, so the dialog appears again on the
 * next check.
 */
package com.multi.type.rcd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.click.ClickFilter;

import com.multi.type.rcd.R;
import com.multi.type.rcd.activity.PrivacyActivity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

/**
 * @Class: PrivacyDialog
 * @Description: 隐私政策弹窗
 */
public class PrivacyDialog extends Dialog {
    private TextView messageTv;
    /**
     * Stored as given and called by both button handlers without a null check, so callers must
     * pass a listener.
     */
    private final OnClickBottomListener onClickBottomListener;
    /**
     * These views and messageTv stay null until initView runs inside onCreate.
     */
    private QMUIAlphaImageButton negtiveBn, positiveBn;


    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.PrivacyDialogStyle);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * Taps that ClickFilter.isFastClick flags are ignored. Otherwise first=false and version
     * "3.4.3" are written, which makes showPrivacy return false from then on. apply() saves
     * asynchronously, and the listener runs before the dialog is dismissed.
     */
    private void agreePrivacy(View view) {
        if (ClickFilter.isFastClick()) {
        } else {
            getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("first", false)
                    .putString("version", "3.4.3")
                    .apply();
            onClickBottomListener.onPositiveClick();
            dismiss();
        }
    }

    /**
     * Each tapped title opens PrivacyActivity with the given type; refreshView passes 0 for every
     * 《隐私政策》 and 1 for 《用户协议》.
     */
    private ClickableSpan getClickableSpan(final int type) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(getContext(), type);
            }

            // Left empty so the link gets neither the default link color nor an underline; the
            // color comes from the separate ForegroundColorSpan instead.
            @Override
            public void updateDrawState(TextPaint ds) {
            }

        };
    }

    private ForegroundColorSpan getForegroundColorSpan() {
        return new ForegroundColorSpan(Color.parseColor("#5C99FF"));
    }

    private void initEvent() {
        positiveBn.setOnClickListener(this::agreePrivacy);
        negtiveBn.setOnClickListener(this::refusePrivacy);
    }

    private void initView() {
        negtiveBn = findViewById(R.id.bt_negtive);
        positiveBn = findViewById(R.id.bt_positive);
        messageTv = findViewById(R.id.message);
    }

    /**
     * Offsets are hard-coded character indices into the text and must be recounted if it changes.
     * For example, 3 to 9 covers the first 《隐私政策》 after "(1)", 30 to 36 the second after the
     * newline and "(2)", and 77 to 83 and 84 to 90 cover 《用户协议》 and 《隐私政策》 in the last line.
     */
    private void refreshView() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append("(1)《隐私政策》中我们如何收集和使用您的个人信息。\n(2)《隐私政策》中我们如何共享、转让、公开披露您的个人信息。\n" +
                "用户协议和隐私政策说明：\n阅读完整的《用户协议》和《隐私政策》了解详情信息内容。");
        spannableStringBuilder.setSpan(getClickableSpan(0), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(getClickableSpan(0), 30, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(getClickableSpan(1), 77, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(getClickableSpan(0), 84, 90, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv.setText(spannableStringBuilder);
        spannableStringBuilder.setSpan(getForegroundColorSpan(), 3, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(getForegroundColorSpan(), 30, 36, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(getForegroundColorSpan(), 77, 83, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(getForegroundColorSpan(), 84, 90, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpans, and the final setText
        // displays the text with both click and color spans.
        messageTv.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv.setText(spannableStringBuilder);
    }

    private void refusePrivacy(View view) {
        if (ClickFilter.isFastClick()) {
        } else {
            onClickBottomListener.onNegtiveClick();
            dismiss();
        }
    }

    /**
     * On a fresh install the defaults "1.0" and true make it show. After acceptance, "3.4.3" and
     * false suppress it. Changing the version string in both places re-shows it to users who
     * accepted before. The return value tells the caller whether the dialog is now up.
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener) {
        SharedPreferences preferences = context.getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE);
        boolean showPrivacy;
        String version = preferences.getString("version", "1.0");
        boolean isFirst = preferences.getBoolean("first", true);
        showPrivacy = !version.equals("3.4.3") || isFirst;

        if (showPrivacy) {
            new PrivacyDialog(context, onClickBottomListener).show();
        }
        return showPrivacy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // With both off, neither the back key nor an outside tap closes it, so only the two
        // buttons end the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
        initEvent();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void show() {
        // refreshView must follow super.show(), because the first show() runs onCreate, which
        // finds messageTv.
        super.show();
        refreshView();
    }

    /**
     * onPositiveClick runs after the consent flags are written; onNegtiveClick runs without
     * touching preferences.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
