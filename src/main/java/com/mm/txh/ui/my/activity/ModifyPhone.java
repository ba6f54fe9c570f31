/*
 * Sets the title and back action only. It sends nothing, and setContentViews returns 0.
 */
package com.mm.txh.ui.my.activity;

import com.mm.txh.base.BaseActivity;

//修改手机号
public class ModifyPhone extends BaseActivity {
    @Override
    public void onCreate() {
        setTitles("修改手机号");
        setBack();
    }

    @Override
    public int setContentViews() {
        return 0;
    }
}
