/*
 * Holds one shared listener for the Cancel button of the delete dialog; clicking it only closes
 * the dialog and leaves the file alone.
 */
package com.multi.type.rcd.activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

final class DeleteCancelListener implements QMUIDialogAction.ActionListener {
    public static final DeleteCancelListener INSTANCE = new DeleteCancelListener();

    @Override
    public final void onClick(QMUIDialog qmuiDialog, int index) {
        qmuiDialog.dismiss();
    }
}
