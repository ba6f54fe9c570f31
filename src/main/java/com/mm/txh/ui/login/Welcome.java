/*
 * Splash screen that waits three seconds and then routes the user. With no session key in
 * qxApplication it opens LoginkeyActivity. Otherwise it restores the cached server paths and opens
 * BottomTabLayouts. The pending runnable is removed in onDestroy, so it cannot start an activity
 * after the splash has gone.
 */
package com.mm.txh.ui.login;

import android.content.Intent;
import android.os.Handler;

import com.blankj.utilcode.util.BarUtils;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.utils.ACache;

public class Welcome extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        BarUtils.transparentStatusBar(this);

        //3秒后关闭闪屏
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (qxApplication.getSession_key()==null){
                    Intent intent = new Intent(Welcome.this,LoginkeyActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    ACache aCache = ACache.get(getThis());
                    // Restores only when httpurl was cached, otherwise the default qxHttpUtils
                    // paths stay. wssurl has no separate check because the login screen saves both
                    // together.
                    if (aCache.getAsString("httpurl")!=null) {
                        qxHttpUtils.httppath = aCache.getAsString("httpurl");
                        qxHttpUtils.wsspath = aCache.getAsString("wssurl");
                    }

                    Intent intent = new Intent(Welcome.this,BottomTabLayouts.class);
                    startActivity(intent);
                    finish();
                }
            }
        },3000);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public int setContentViews() {
        return R.layout.welcome;
    }
}
