/*
 * Shows a message as a short toast, built and shown in one call.
 */
package com.mm.txh.widget;

import android.content.Context;
import android.widget.Toast;

public class qxToast {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
