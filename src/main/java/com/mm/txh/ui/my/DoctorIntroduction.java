/*
 * Lets the doctor edit the introduction text. onCreate binds the views, fills the EditText with
 * the brief from the cached Doctorinfo and wires the finish button, which posts the current text
 * with the session key to "/App_Doctor/Modify" as a field/value pair. init has to run before the
 * cache read, because edit is only bound there.
 */
package com.mm.txh.ui.my;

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

public class DoctorIntroduction extends BaseActivity {


    private Button doctor_introduction_finish;
    private EditText edit;
    /**
     * Holds the text read at the last click of the finish button.
     */
    private String doctor_briefs;
    @Override
    public void onCreate() {
        setTitles("医生简介");
        setBack();
        // Must come before setText below, since edit stays null until init binds it.
        init();
        Doctorinfo userinfo = (Doctorinfo) ACache.get(this).getAsObject("Doctorinfo");
        // Without cached doctor info the field keeps whatever the layout gives it.
        if (userinfo != null) {
            String doctor_brief = userinfo.getDoctor_brief();
            edit.setText(doctor_brief);
        }
        doctor_introduction_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so the request carries whatever the user has typed by then.
                doctor_briefs = edit.getText().toString();
                Map<String, Object> map = new HashMap<>();
                map.put("session_key", qxApplication.getSession_key());
                // "field" names which profile field the server sets to "value".
                map.put("field", "doctor_brief");
                map.put("value", doctor_briefs);
                qxHttpUtils.build()
                        .post(map, "/App_Doctor/Modify",
                                new qxonSucceed(getThis()) {
                                    // Neither callback updates the cached Doctorinfo; a failed
                                    // request is shown.
                                    @Override
                                    public void onSuccess(JSONObject response, int id, String body) {

                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        qxToast.show(getThis(), "网络环境异常");
                                    }
                                });
            }

        });
        }

    private void init() {
        edit=findViewById(R.id.edit);
        doctor_introduction_finish=findViewById(R.id.doctor_introduction_finish);
    }

    @Override
    public int setContentViews() {
        return R.layout.doctor_introduction;
    }
}
