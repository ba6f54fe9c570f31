// Stand-in for Tencent push (TPNS), which no registry here serves: the callback the app hands to registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
