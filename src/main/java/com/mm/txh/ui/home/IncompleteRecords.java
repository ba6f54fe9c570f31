/*
 * Shows the incomplete_records layout with the title 接诊记录 and a back action, and loads nothing
 * else.
 */
package com.mm.txh.ui.home;

import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;

/**
 * 未完成接诊页面
 */
public class IncompleteRecords extends BaseActivity {

    @Override
    public int setContentViews() {
        return R.layout.incomplete_records;
    }

    @Override
    public void onCreate() {
        setTitles("接诊记录");
        setBack();

    }
}
