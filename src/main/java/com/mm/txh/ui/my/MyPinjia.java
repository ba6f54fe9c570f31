/*
 * Sets only the reviews title and back handling over the my_pinjia layout, with no list or
 * requests.
 */
package com.mm.txh.ui.my;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;

public class MyPinjia extends BaseActivity {
    @Override
    public void onCreate() {
        setTitles("我的评价");
        setBack();
    }

    @Override
    public int setContentViews() {
        return R.layout.my_pinjia;
    }
}
