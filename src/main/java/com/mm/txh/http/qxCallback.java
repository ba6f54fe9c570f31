/*
 * String callback that logs the request URL, the parameter names and the response length, then
 * parses the body with fastjson and passes the JSONObject to the abstract onResponse(json, id).
 * setUrl and setParameter only feed those logs; qxHttpUtils sets both before executing its
 * callback-based posts.
 */
package com.mm.txh.http;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

public abstract class qxCallback extends StringCallback {
    private Map parameter;
    private String url;
    @Override
    public void onResponse(String response, int id) {
        if (url != null) {
            Log.e("qxCallback域名：", url);
        } else {
            Log.e("qxCallback域名：", "null");
        }
        if (parameter != null) {
            // Only the parameter names are logged, not their values.
            Log.e("qxCallback参数：", parameter.keySet().toString());
        } else {
            Log.e("qxCallback参数：", "null");
        }
        Log.e("qxCallback数据：", response.length() + "");
        // The body has to be a JSON object for this parse to reach the subclass handler.
        onResponse(JSONObject.parseObject(response), id);
    }

    public abstract void onResponse(JSONObject json, int id);
    public void setParameter(Map parameter) {
        this.parameter = parameter;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
