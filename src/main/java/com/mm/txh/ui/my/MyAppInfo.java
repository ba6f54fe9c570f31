/*
 * Shows the "about us" screen, whose two rows open the Agreement and Policy activities. onCreate
 * sets the back button and title, then init binds both rows and attaches a qxClick listener to
 * each that starts the matching activity.
 */
package com.mm.txh.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.ui.login.Agreement;
import com.mm.txh.ui.login.Policy;

public class MyAppInfo extends BaseActivity {
    private RelativeLayout agreement,policy;
    @Override
    public void onCreate() {
        setBack();
        setTitles("关于我们");
        init();
    }

    private void init() {
        agreement=findViewById(R.id.agreement);
        policy=findViewById(R.id.policy);
        // The second onClick argument is not used by either listener.
        agreement.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object classz) {
                // getThis supplies the current activity as the Intent's context.
                Intent intent = new Intent(getThis(),Agreement.class);
                startActivity(intent);
            }
        });
        policy.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object classz) {
                Intent intent = new Intent(getThis(), Policy.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int setContentViews() {
        return R.layout.myappinfo;
    }
}
