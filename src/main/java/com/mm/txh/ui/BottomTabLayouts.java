/*
 * Hosts the three main tabs after login in one activity; each tab's fragment is created on its
 * first selection and afterwards only hidden and shown, so its state survives switching. Startup
 * and tab clicks all go through select, which tracks the shown tab in current. The application
 * gets a callback that, on the main thread, shows a badge on the message tab unless that tab is
 * open, and selecting the message tab clears it. Creating the screen also starts MyService.
 */
package com.mm.txh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.MyService;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseFragmentActivity;
import com.mm.txh.ui.home.index;
import com.mm.txh.ui.message.MessageList;
import com.mm.txh.ui.my.MyIndex;

//登录后的主界面：首页、消息、我的
public class BottomTabLayouts extends BaseFragmentActivity {
    /**
     * Indexed like tabs: 0 home, 1 message, 2 my; an entry stays null until that tab is first
     * selected.
     */
    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;
    private View badge;
    /**
     * -1 means no tab is shown yet, so the first select has nothing to hide.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_tab_layouts);
        badge = findViewById(R.id.tab_message_badge);
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_message), findViewById(R.id.tab_my)};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(tab);
                }
            });
        }
        select(0);

        //聊天消息到达时标记消息页，直到打开它
        final Handler handler = new Handler(Looper.getMainLooper());
        ((qxApplication) getApplication()).setBottomTabLayoutsUi(new qxApplication.w_Updata_BottomTabLayoutsUI() {
            @Override
            public void up_ui(JSONObject o) {
                // The view change is posted to the main looper so it runs on the UI thread
                // whichever thread calls up_ui.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current != 1) {
                            badge.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        startService(new Intent(this, MyService.class));
    }

    private void select(int tab) {
        // Reselecting the shown tab does nothing, so no fragment is added twice.
        if (tab == current) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
        }
        if (fragments[tab] == null) {
            fragments[tab] = tab == 0 ? new index() : tab == 1 ? new MessageList() : new MyIndex();
            ft.add(R.id.tab_content, fragments[tab]);
        } else {
            ft.show(fragments[tab]);
        }
        // commitNow applies the change at once, before current is updated below.
        ft.commitNow();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.C17BAC2 : R.color.C737373));
        }
        if (tab == 1) {
            badge.setVisibility(View.GONE);
        }
        current = tab;
    }
}
