package com.mm.txh.ui.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

//修改性别
public class ModifyGender extends BaseActivity {

    private RadioButton man;
    private RadioButton woman;
    private RadioGroup group;
    private Button button;
    /**
     * Gender code sent to the server: "1" for man, "2" for woman. Only the radio group listener
     * sets it, and it stays null until a button is checked.
     */
    private String gender;

    @Override
    public void onCreate() {
        setTitles("修改性别");
        setBack();
        init();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts whatever gender holds from the last radio change. That change came either
                // from the user or from onPostCreate restoring the cached value. With neither
                // button checked nothing is sent.
                if (gender == null) {
                    qxToast.show(ModifyGender.this, "格式错误！");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("session_key", qxApplication.getSession_key());
                map.put("field", "gender");
                map.put("value", gender);
                qxHttpUtils.build().post(map, "/App_Doctor/Modify", new qxonSucceed(ModifyGender.this) {
                    @Override
                    public void onSuccess(JSONObject response, int id, String msg) {
                        // A cached profile is updated only after the server accepts the
                        // change, so screens reading Doctorinfo later see the new gender.
                        ACache acache = ACache.get(ModifyGender.this);
                        Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
                        if (doctorinfo != null) {
                            doctorinfo.setGender(gender);
                            acache.put("Doctorinfo", doctorinfo);
                        }
                        qxToast.show(ModifyGender.this, "修改成功！");
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        qxToast.show(ModifyGender.this, "网络环境异常");
                    }
                });
            }
        });
    }

    private void init() {
        man = findViewById(R.id.man);
        woman = findViewById(R.id.woman);
        group = findViewById(R.id.group);
        button = findViewById(R.id.button);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id other than man or woman leaves gender as it was.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.man:
                        gender = "1";
                        break;
                    case R.id.woman:
                        gender = "2";
                        break;
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ACache acache = ACache.get(ModifyGender.this);
        Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
        if (doctorinfo != null) {
            // Checking a button here, once when the screen is created, fires the change listener,
            // which is how gender gets its cached value. Any code other than "1" selects woman.
            if (doctorinfo.getGender().equals("1")) {
                man.setChecked(true);
            } else {
                woman.setChecked(true);
            }
        }
    }

    @Override
    public int setContentViews() {
        return R.layout.modifygender;
    }
}
