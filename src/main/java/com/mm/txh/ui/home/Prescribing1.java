/*
 * First prescribing step. It shows the patient from either the Hinfo extra, a consultation row, or
 * the applyfor_info extra, an application. The doctor fills in a diagnosis, advice and a return
 * date. Next caches all of this as JSON under chufang and starts Prescribing2. The two video end
 * buttons post to /Treatment/End, then clear that cache, reset the video busy flag and close the
 * screen. A shared qxApplication flag set to 1 makes this screen close itself on resume.
 */
package com.mm.txh.ui.home;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxAlert;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;

public class Prescribing1 extends BaseActivity {

    private Button prescribing1_next;//下一步按钮
    private Button end_button;//结束视频问诊按钮
    private Button falseend_button;//患者无法接通按钮
    private EditText edit_jieguo;//诊断结果
    private EditText edit_yizhu;//临床意见
    private TextView name;//病人姓名
    private TextView gender;//病人性别
    private TextView age;//病人年龄
    private LinearLayout f_time;//回诊时间点击事件
    private TextView time_text;//回诊时间
    /**
     * Consultation row from the Hinfo extra. It is null when the screen was opened for an
     * application.
     */
    private HashMap<String, Object> jinfo;//问诊信息传值
    /**
     * Application data from the applyfor_info extra. It is read after jinfo, so if both are
     * present its patient fields and uuid win on screen.
     */
    private HashMap<String, Object> applyfor_info;//申请信息传值
    /**
     * Patient id taken from whichever extra was read last. It is sent with the cached
     * prescription.
     */
    private String  uuid;//病人id

    @Override
    public void onCreate() {
        setTitles("开具处方");
        setBack();
        init();
        Intent intent = getIntent();
        jinfo = (HashMap<String, Object>) intent.getSerializableExtra("Hinfo");
        //展示病人信息
        if (jinfo != null){
            name.setText(jinfo.get("truename").toString());
            if (jinfo.get("gender").toString().equals("1")){
                gender.setText("男");
            }else {
                gender.setText("女");
            }
            age.setText(jinfo.get("age").toString());
            uuid = jinfo.get("uuid").toString();
            //判断是否已经开具处方
            if (jinfo.get("prescript_id") != null){
                setTitles("修改处方");
                edit_jieguo.setText(jinfo.get("prescript_result").toString());
                edit_yizhu.setText(jinfo.get("prescript_advice").toString());
            }
            // The phone key added by Phonelist marks a phone consultation, where the video end
            // buttons do not apply.
            if (jinfo.get("phone") != null){
                end_button.setVisibility(View.GONE);
                falseend_button.setVisibility(View.GONE);
            }
        }

        applyfor_info = (HashMap<String, Object>) intent.getSerializableExtra("applyfor_info");
        //申请信息传值
        if (applyfor_info != null){
            name.setText(applyfor_info.get("truename").toString());
            if (applyfor_info.get("gender").toString().equals("1")){
                gender.setText("男");
            }else {
                gender.setText("女");
            }
            age.setText(applyfor_info.get("age").toString());
            uuid = applyfor_info.get("uuid").toString();
            // For an application, the stated condition prefills the diagnosis field.
            edit_jieguo.setText(applyfor_info.get("condition").toString());
            if (applyfor_info.get("meal_remark") != null){
                edit_yizhu.setText(applyfor_info.get("meal_remark").toString());
            }
            // An application is not a call, so both video end buttons are hidden.
            end_button.setVisibility(View.GONE);
            falseend_button.setVisibility(View.GONE);
        }
        //下一步按钮点击事件
        prescribing1_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next step opens only when the role lookup for electronic prescriptions
                // reports true.
                if (getRole(getThis(),"电子处方").getBoolean("role")){
                    // The close-on-resume flag is reset before leaving, so a stale 1 cannot close
                    // this screen when it comes back.
                    qxApplication.setPresription1s(0);
                    Intent intent = new Intent(Prescribing1.this,Prescribing2.class);
                    JSONObject object = new JSONObject();
                    // jinfo is checked first, so a consultation row's fields are used even when an
                    // application was also passed.
                    if (jinfo != null){
                        object.put("truename",jinfo.get("truename").toString());
                        object.put("gender",jinfo.get("gender").toString());
                        object.put("age",jinfo.get("age").toString());
                        if (jinfo.get("prescript_id") != null){
                            object.put("prescript_id",jinfo.get("prescript_id").toString());
                        }
                    }else if (applyfor_info != null){
                        object.put("truename",applyfor_info.get("truename").toString());
                        object.put("gender",applyfor_info.get("gender").toString());
                        object.put("age",applyfor_info.get("age").toString());
                        object.put("apply_id",applyfor_info.get("apply_id").toString());
                        object.put("medicants",applyfor_info.get("medicants").toString());
                        object.put("apply_category",applyfor_info.get("medicants").toString());
                        object.put("apply_category",applyfor_info.get("apply_category").toString());
                        object.put("meal_course",applyfor_info.get("meal_course").toString());
                    }
                    // Diagnosis, advice and return date always come from the form, so edits made
                    // here replace any prefilled values.
                    object.put("prescript_result",edit_jieguo.getText().toString());
                    object.put("prescript_advice",edit_yizhu.getText().toString());
                    object.put("return_at",time_text.getText().toString());
                    object.put("uuid",uuid);
                    String info = object.toJSONString();
                    // The intent carries no extras. The form data reaches the next step only
                    // through this cache entry.
                    ACache.get(Prescribing1.this).put("chufang",info);
                    startActivity(intent);
                }else {
                    ToastUtils.showLong("暂无权限！");
                }
            }
        });
        //结束视频问诊按钮
        end_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxAlert.show(getThis(), "患者正常接通", "是否要结束视频问诊？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ends("true");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
        //患者无法接通按钮
        falseend_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qxAlert.show(getThis(), "患者无法接通", "是否要结束视频问诊？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ends("false");
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }
        });
    }

    /**
     * Posts the end request. type is "true" or "false" for whether the patient was reached.
     */
    private void ends(String type){
        HashMap<String, Object> map = new HashMap<>();
        Doctorinfo doctorinfo = (Doctorinfo) ACache.get(this).getAsObject("Doctorinfo");
        // Without a cached Doctorinfo, the request is still sent, but with an empty map.
        if (doctorinfo != null){
            map.put("doctor_id", doctorinfo.getDoctor_id());
            map.put("treat_remark",type);
        }
        qxHttpUtils.build().post(map, "/Treatment/End", new qxonSucceed(Prescribing1.this,qxProgress.show(getThis())) {
            @Override
            public void onSuccess(JSONObject object, int code, String info) {
                //1.清除本地缓存的处方数据
                ACache.get(getThis()).remove("chufang");
                //2.重置视频忙碌状态
                qxApplication.setVideo_Busy(false);
                getDialog().dismiss();
                qxToast.show(getThis(),jinfo.get("truename").toString() +"的视频问诊结束！");
                //3.关闭自己
                finish();

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                getDialog().dismiss();
            }
        });
    }

    private void init(){
        prescribing1_next = findViewById(R.id.prescribing1_next);
        end_button = findViewById(R.id.end_button);
        falseend_button = findViewById(R.id.falseend_button);
        edit_jieguo = findViewById(R.id.edit_jieguo);
        edit_yizhu = findViewById(R.id.edit_yizhu);
        name = findViewById(R.id.name);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        f_time = findViewById(R.id.f_time);
        time_text = findViewById(R.id.time_text);

        //默认回诊时间为15天后
        Date date = new Date();
        // 86400000 × 15 = 1,296,000,000 ms, fifteen days. The product is computed in int, and it
        // stays below the int maximum of 2,147,483,647.
        date.setTime(date.getTime() + 86400000 * 15);
        // Shared with the date picker, so parsing and writing back use the same yyyy-MM-dd format.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String pdate = sdf.format(date);
        time_text.setText(pdate);

        //回诊时间点击事件
        f_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date shown and writes the chosen day back in the same format.
                final Calendar calendar = Calendar.getInstance();
                try {
                    // If the shown text cannot be parsed, the calendar keeps the current date and
                    // the picker opens on today.
                    calendar.setTime(sdf.parse(time_text.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                new DatePickerDialog(Prescribing1.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Calendar and DatePicker both count months from 0, so month is passed
                        // through unchanged. Picking March gives month 2.
                        calendar.set(year, month, dayOfMonth);
                        time_text.setText(sdf.format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A value of 1 on resume closes this screen. It is reset to 0 first, so a later instance
        // is not closed by the same value.
        if (qxApplication.getPresription1s() == 1){
            qxApplication.setPresription1s(0);
            finish();
        }
    }

    @Override
    public int setContentViews() {
        return R.layout.prescribing1;
    }
}
