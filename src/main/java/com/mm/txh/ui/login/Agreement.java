/*
 * Shows the user agreement screen: onCreate sets the back action and title, then loads a fixed web
 * page into the WebView from the policy layout.
 */
package com.mm.txh.ui.login;

import android.webkit.WebView;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;

public class Agreement extends BaseActivity {
    private WebView webview;


    @Override
    public void onCreate() {
        setBack();
        setTitles("用户协议");
        webview = (WebView) this.findViewById(R.id.webview);
        webview.loadUrl("http://web.host.example/agreement.html");
    }

    @Override
    public int setContentViews() {
        return R.layout.policy;
    }

}
