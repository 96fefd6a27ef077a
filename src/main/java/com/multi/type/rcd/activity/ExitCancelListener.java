/*
 * Holds one shared listener for the Cancel button of the exit dialog; clicking it only closes the
 * dialog and keeps the screen open.
 */
package com.multi.type.rcd.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class ExitCancelListener implements QMUIDialogAction.ActionListener {
    public static final ExitCancelListener INSTANCE = new ExitCancelListener();

    @Override
    public final void onClick(QMUIDialog qmuiDialog, int index) {
        qmuiDialog.dismiss();
    }
}
