// Stand-in for com.zhy:okhttputils' StringCallback (no registry serves it): receives the response
// text, or the failure, of an asynchronous request on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onResponse(String response, int id);

    public abstract void onError(Call call, Exception e, int id);
}
