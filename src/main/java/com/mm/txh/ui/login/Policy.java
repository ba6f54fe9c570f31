/*
 * Shows the privacy policy web page in a WebView under a title bar with a back action.
 */
package com.mm.txh.ui.login;

import android.webkit.WebView;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;

/**
 * 隐私政策
 */
public class Policy extends BaseActivity {
    private WebView webview;

    @Override
    public void onCreate() {
        setBack();
        setTitles("隐私政策");

        webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl("http://qxweb.vendor-two.example/policy.html");
    }

    @Override
    public int setContentViews() {
        return R.layout.policy;
    }
}
