/*
 * Entry screen for appointment management with two buttons: one opens Phonelist and the other
 * opens YuyueGl, the day-by-day appointment list. Each click starts its activity with a plain
 * intent carrying no extras, and the Object argument of qxClick goes unused here.
 */
package com.mm.txh.ui.home;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;

public class YuyueList extends BaseActivity {

    private Button phonelist,hospitallist;


    @Override
    public int setContentViews() {
        return R.layout.yuyuelist;
    }

    @Override
    public void onCreate() {
        setTitles("预约管理");
        setBack();
        init();
    }

    private void init() {
        phonelist = (Button) findViewById(R.id.phonelist);
        hospitallist = (Button) findViewById(R.id.hospitallist);
        phonelist.setOnClickListener(new qxClick<Object>(){
            @Override
            public void onClick(View v, Object o) {
                Intent i = new Intent(YuyueList.this,Phonelist.class);
                startActivity(i);
            }
        });
        hospitallist.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                Intent i = new Intent(YuyueList.this,YuyueGl.class);
                startActivity(i);
            }
        });
    }
}
