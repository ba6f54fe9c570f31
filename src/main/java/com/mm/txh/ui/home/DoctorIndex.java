/*
 * Shows the doctor home layout and passes its remind-list row, this activity and RemindPersonList
 * to the base class's Goto helper.
 */
package com.mm.txh.ui.home;

import android.widget.RelativeLayout;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;

public class DoctorIndex extends BaseActivity {

    @Override
    public int setContentViews() {
        return R.layout.doctor_index;
    }

    @Override
    public void onCreate() {
        Goto((RelativeLayout) findViewById(R.id.doctor_index_remindlist),this,RemindPersonList.class);
    }
}
