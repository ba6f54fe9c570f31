/*
 * Edits the doctor's age. onPostCreate fills the field from the cached Doctorinfo. On click, the
 * trimmed text must parse as an integer from 10 to 130, or a format toast shows and nothing is
 * sent. A valid value is posted to /App_Doctor/Modify under the field age. On success it is
 * written into the cached profile before the screen closes.
 */
package com.mm.txh.ui.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

//修改年龄
public class ModifyAge extends BaseActivity {

    private EditText edit;
    private Button button;
    /**
     * Trimmed text from the last click. It is posted and cached as typed, not as the parsed
     * number.
     */
    private String ages;

    @Override
    public void onCreate() {
        setTitles("修改年龄");
        setBack();
        edit = findViewById(R.id.edit);
        // With long press off, the field offers no long-press copy or paste menu.
        edit.setLongClickable(false);
        edit.setTextIsSelectable(false);
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ages = edit.getText().toString().trim();
                int i;
                try {
                    // Non-digits and empty text both land in the catch and get the format toast.
                    // For example, " 45 " trims to "45", parses to 45 and goes on to the range
                    // check.
                    i = Integer.parseInt(ages);
                } catch (NumberFormatException e) {
                    qxToast.show(ModifyAge.this, "格式错误！");
                    return;
                }
                // Both bounds are inclusive: 10 and 130 are sent, while 9 and 131 get the same
                // toast as text that would not parse.
                if (i >= 10 && i <= 130) {
                    Map<String, String> map = new HashMap<>();
                    map.put("session_key", qxApplication.getSession_key());
                    map.put("field", "age");
                    // The string is sent, not the number, so "045" passes the check as 45 but is
                    // posted and cached as "045".
                    map.put("value", ages);
                    qxHttpUtils.build().post(map, "/App_Doctor/Modify", new qxonSucceed(ModifyAge.this) {
                        @Override
                        public void onSuccess(JSONObject response, int id, String msg) {
                            ACache acache = ACache.get(ModifyAge.this);
                            Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
                            if (doctorinfo != null) {
                                // The cache stores the age as a string, matching what onPostCreate
                                // puts back into the field.
                                doctorinfo.setAge(ages);
                                acache.put("Doctorinfo", doctorinfo);
                            }
                            qxToast.show(ModifyAge.this, "修改成功！");
                            finish();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On failure the cache is untouched, and the screen stays open so the
                            // user can retry.
                            qxToast.show(ModifyAge.this, "网络环境异常");
                        }
                    });
                } else {
                    qxToast.show(ModifyAge.this, "格式错误！");
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Read once, when the screen is created, so text typed before a pause stays.
        ACache acache = ACache.get(ModifyAge.this);
        Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
        if (doctorinfo != null) {
            edit.setText(doctorinfo.getAge());
        }
    }

    @Override
    public int setContentViews() {
        return R.layout.modifyage;
    }
}
