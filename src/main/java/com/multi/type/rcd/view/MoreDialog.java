/*
 * Builds a bottom sheet of three items, 删除, 重命名 and 分享, for the list position passed to
 * showDialog, and routes a tap to the matching method of the callback from setCallBack. The field
 * is read at tap time, so a callback set after the sheet opens still gets the tap; with none set,
 * a tap only closes the sheet.
 */
package com.multi.type.rcd.view;

import android.content.Context;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

/**
 * The actions on one item of a list, as a bottom sheet: delete, rename or share the item at the
 * position given to showDialog.
 */
public class MoreDialog {

    public interface MoreCallBack {
        void toDel(int position);

        void toRename(int position);

        void toShare(int position);
    }

    private final Context context;
    private MoreCallBack callBack;

    public MoreDialog(Context context) {
        this.context = context;
    }

    public void setCallBack(MoreCallBack callBack) {
        this.callBack = callBack;
    }

    public void showDialog(int position) {
        new QMUIBottomSheet.BottomListSheetBuilder(context)
                .addItem("删除")
                .addItem("重命名")
                .addItem("分享")
                .setOnSheetItemClickListener((dialog, itemView, index, tag) -> {
                    dialog.dismiss();
                    if (callBack == null) {
                        return;
                    }
                    if (index == 0) {
                        callBack.toDel(position);
                    } else if (index == 1) {
                        callBack.toRename(position);
                    } else {
                        // Any index other than 0 and 1 comes here, which with three items is the
                        // third, 分享.
                        callBack.toShare(position);
                    }
                })
                .build()
                .show();
    }
}
