package com.multi.type.rcd.view;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;

/**
 * A titled dialog with one line of text input. 确定 hands the text to the listener, which closes
 * the dialog itself once the text is accepted; 取消 closes it.
 */
public class InputDialog {

    public interface Listener {
        void onSure(String text);
    }

    private final QMUIDialog dialog;
    private Listener listener;

    public InputDialog(Context context, String title, String hint) {
        this(context, title, hint, "");
    }

    public InputDialog(Context context, String title, String hint, String text) {
        QMUIDialog.EditTextDialogBuilder builder = new QMUIDialog.EditTextDialogBuilder(context);
        builder.setTitle(title).setPlaceholder(hint).setDefaultText(text);
        builder.addAction("取消", (d, index) -> d.dismiss());
        builder.addAction("确定", (d, index) -> {
            if (listener != null) {
                listener.onSure(builder.getEditText().getText().toString());
            }
        });
        dialog = builder.create();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
