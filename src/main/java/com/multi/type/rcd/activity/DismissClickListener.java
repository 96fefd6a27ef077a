package com.multi.type.rcd.activity;

import com.qmuiteam.qmui.widget.dialog.b;
import com.qmuiteam.qmui.widget.dialog.c;

/**
 * Shared stateless listener that simply closes the dialog, used for cancel buttons.
 */
final class DismissClickListener implements c.b {
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override
    public final void a(b dialog, int i) {
        dialog.dismiss();
    }
}
