/*
 * Extends qxCallback by acting on the response's "ret" code. 200 passes the "data" field as a
 * string to onSuccess, 308 closes any dialog and sends the user to LoginkeyActivity, and any other
 * code toasts "msg" and closes the dialog. On 200 the dialog is left open, so onSuccess is where
 * it can be closed through getDialog(). The activity is also used by qxHttpUtils for its network
 * check and toast.
 */
package com.mm.txh.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.ui.login.LoginkeyActivity;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxToast;

public abstract class qxonSucceed extends qxCallback {
    private ProgressDialog dialog;
    private Activity activity;

    public qxonSucceed(Activity activity) {
        this.activity = activity;

    }

    public qxonSucceed(Activity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject json, int id) {
        // Logs the ret code under the activity's class name as tag.
        Log.e(activity.getLocalClassName(), "ret " + json.getInteger("ret"));
        if (json.getInteger("ret") == 200) {
            onSuccess(json, id, json.getString("data"));
        } else if (json.getInteger("ret") == 308) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // The ACache entry "classname" remembers the first activity that got a 308. Later 308s
            // from that same class are only logged, and those from another class open login again.
            // Nothing here clears the entry. Example: A gets 308, so A is stored and login opens;
            // A again only logs; B opens login while the cache still holds A.
            String classname = activity.getClass().getName();
            String cachedClassname = ACache.get(activity).getAsString("classname");
            if (cachedClassname == null) {
                ACache.get(activity).put("classname", classname);
                Intent intent = new Intent(activity, LoginkeyActivity.class);
                // The ret code goes to the login screen as a string extra named "ret".
                intent.putExtra("ret", json.getString("ret"));
                activity.startActivity(intent);
            } else {
                if (classname.equals(cachedClassname)) {
                    Log.e("308308", "name:" + classname + "---cachename:" + cachedClassname);
                } else {
                    Intent intent = new Intent(activity, LoginkeyActivity.class);
                    intent.putExtra("ret", json.getString("ret"));
                    activity.startActivity(intent);
                }
            }
        } else {
            qxToast.show(activity, json.getString("msg"));
            if (dialog != null) {
                dialog.dismiss();
            }

        }
    }

    public ProgressDialog getDialog() {
        return dialog;
    }

    public Activity getActivity() {
        return activity;
    }

    public abstract void onSuccess(JSONObject json, int id, String data);

}
