package com.multi.type.rcd.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Shared dismiss-only action for the delete dialog's cancel button.
 */
final class DeleteCancelListener implements c.b {
    public static final DeleteCancelListener INSTANCE = new DeleteCancelListener();

    @Override
    public final void a(b qmuiDialog, int index) {
        qmuiDialog.dismiss();
    }
}
