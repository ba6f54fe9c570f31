/*
 * Shows a two-button confirmation dialog: 确定 runs onYes and 取消 runs onNo, and a null listener just
 * closes the dialog.
 */
package com.mm.txh.widget;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class qxAlert {
    public static void show(Context context, String title, String message,
                            DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", onYes).setNegativeButton("取消", onNo).show();
    }
}
