package com.multi.type.rcd.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Shared dismiss-only action for the exit dialog's cancel button.
 */
final class ExitCancelListener implements c.b {
    public static final ExitCancelListener INSTANCE = new ExitCancelListener();

    @Override
    public final void a(b qmuiDialog, int index) {
        qmuiDialog.dismiss();
    }
}
