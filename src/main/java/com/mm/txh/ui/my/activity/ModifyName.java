/*
 * Edits the doctor's name. onPostCreate shows the cached name in the field. A click trims the text
 * and refuses it if nothing is left. Otherwise it posts the text to /App_Doctor/Modify under the
 * field doctor_name with the session key. On success the cached Doctorinfo takes the new name, a
 * toast confirms, and the screen finishes. On error the failure is logged and a network toast
 * shows.
 */
package com.mm.txh.ui.my.activity;

import android.os.Bundle;
import android.util.Log;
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

//修改姓名
public class ModifyName extends BaseActivity {

    private EditText edit;
    private Button button;
    /**
     * Set on each click. It is read later by the success callback, so the cache gets the exact
     * text that was posted.
     */
    private String names;

    @Override
    public void onCreate() {
        setTitles("修改姓名");
        setBack();
        edit = findViewById(R.id.edit);
        button = findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means leading and trailing spaces are never sent. "  ab " is
                // posted as "ab".
                names = edit.getText().toString().trim();
                // Space-only or empty input has length 0 after trim and gets the format toast. Any
                // single non-space character is enough to send.
                if (names.length() >= 1) {
                    Map<String, String> map = new HashMap<>();
                    map.put("session_key", qxApplication.getSession_key());
                    // Same endpoint and map shape as the other edit screens, told apart only by
                    // this field value.
                    map.put("field", "doctor_name");
                    map.put("value", names);
                    qxHttpUtils.build().post(map, "/App_Doctor/Modify", new qxonSucceed(ModifyName.this) {
                        @Override
                        public void onSuccess(JSONObject response, int id, String msg) {
                            // A cached profile is updated only after the server accepts the
                            // name, so later reads of Doctorinfo show it.
                            ACache acache = ACache.get(ModifyName.this);
                            // If no profile is cached, only the server copy changes. The toast and
                            // finish still follow.
                            Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
                            if (doctorinfo != null) {
                                doctorinfo.setDoctor_name(names);
                                acache.put("Doctorinfo", doctorinfo);
                            }
                            qxToast.show(ModifyName.this, "修改成功！");
                            // Closing after the toast returns to the previous screen, which can
                            // read the updated cache.
                            finish();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Failures are logged and shown. The screen stays open with the
                            // entered text.
                            Log.e("onError", e.toString());
                            qxToast.show(ModifyName.this, "网络环境异常");
                        }
                    });
                } else {
                    qxToast.show(ModifyName.this, "格式错误！");
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ACache acache = ACache.get(ModifyName.this);
        Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
        if (doctorinfo != null) {
            // Filled from the cache once, when the screen is created, so text typed before a
            // pause stays.
            edit.setText(doctorinfo.getDoctor_name());
        }
    }

    @Override
    public int setContentViews() {
        // Layout must contain views with the ids edit and button, which onCreate looks up.
        return R.layout.modifyname;
    }
}
