/*
 * Lets the doctor edit their brief. onPostCreate fills the text field from the cached Doctorinfo.
 * The finish button posts the text with the session key to /App_Doctor/Modify under the field
 * doctor_brief. On success the cached object takes the new text, a success toast shows and the
 * screen closes. On error only a network toast shows. init must run before the click listener is
 * attached, since it binds the views the listener uses.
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

//医生简介
public class DoctorIntroduction extends BaseActivity {

    /**
     * Text captured on the last click. The success callback writes this value, not the field's
     * current content, into the cache.
     */
    private String doctor_briefs;
    private Button doctor_introduction_finish;
    private EditText edit;

    @Override
    public void onCreate() {
        setTitles("医生简介");
        setBack();
        // Must come before the listener line below, or doctor_introduction_finish would still be
        // null there.
        init();
        doctor_introduction_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is neither trimmed nor checked here, so an empty or space-only brief is
                // posted as it stands.
                doctor_briefs = edit.getText().toString();
                Map<String, String> map = new HashMap<>();
                map.put("session_key", qxApplication.getSession_key());
                // Names which profile column the shared Modify endpoint changes. The age and name
                // screens post to the same path with their own field.
                map.put("field", "doctor_brief");
                map.put("value", doctor_briefs);
                qxHttpUtils.build().post(map, "/App_Doctor/Modify", new qxonSucceed(DoctorIntroduction.this) {
                    @Override
                    public void onSuccess(JSONObject response, int id, String msg) {
                        // A cached Doctorinfo is updated only after the server accepts the
                        // change, so later reads of the cache show the new brief.
                        ACache acache = ACache.get(DoctorIntroduction.this);
                        Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
                        if (doctorinfo != null) {
                            doctorinfo.setDoctor_brief(doctor_briefs);
                            acache.put("Doctorinfo", doctorinfo);
                        }
                        qxToast.show(DoctorIntroduction.this, "修改成功！");
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The screen stays open with the typed text, and the cached Doctorinfo is
                        // left unchanged.
                        qxToast.show(DoctorIntroduction.this, "网络环境异常");
                    }
                });
            }
        });
    }

    private void init() {
        edit = findViewById(R.id.edit);
        doctor_introduction_finish = findViewById(R.id.doctor_introduction_finish);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The cache is read once, when the screen is created, so text typed before a pause stays.
        // If no Doctorinfo is cached, the field keeps whatever the layout shows.
        ACache acache = ACache.get(DoctorIntroduction.this);
        Doctorinfo doctorinfo = (Doctorinfo) acache.getAsObject("Doctorinfo");
        if (doctorinfo != null) {
            String doctor_brief = doctorinfo.getDoctor_brief();
            edit.setText(doctor_brief);
        }
    }

    @Override
    public int setContentViews() {
        // Layout whose views init finds by the ids edit and doctor_introduction_finish.
        return R.layout.doctor_introduction;
    }
}
