/*
 * Dialog button listener whose only action is to dismiss the dialog it belongs to; being
 * stateless, the one shared instance serves every dialog.
 */
package com.multi.type.rcd.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DismissClickListener implements QMUIDialogAction.ActionListener {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void onClick(QMUIDialog dialog, int i) {
        dialog.dismiss();
    }
}
