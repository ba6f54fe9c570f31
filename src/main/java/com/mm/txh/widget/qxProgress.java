/*
 * Opens an untitled progress dialog, 加载中... by default, and returns it so the caller can dismiss
 * it later.
 */
package com.mm.txh.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class qxProgress {
    public static ProgressDialog show(Context context) {
        return show(context, "加载中...");
    }

    public static ProgressDialog show(Context context, String msg) {
        return ProgressDialog.show(context, null, msg);
    }
}
