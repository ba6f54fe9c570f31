/*
 * Screen that only sets the prescription2 layout, its title and a back action.
 */
package com.mm.txh.ui.home;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;

public class Prescription2 extends BaseActivity {

    @Override
    public int setContentViews() {
        return R.layout.prescription2;
    }

    @Override
    public void onCreate() {
        setTitles("电子处方");
        setBack();
    }
}
