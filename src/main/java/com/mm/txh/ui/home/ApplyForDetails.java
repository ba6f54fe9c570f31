/*
 * Shows one application received as a serialized map in the launching intent, fills the header
 * views, lists its products through ApplyForDetailsAdapter and prints their total. The application
 * category decides whether product amounts are listed as stored or scaled by the course quantity.
 * The dispose status decides which action controls appear. From here the doctor can open
 * Prescribing1 with the same map, or post a cancellation with a remark, which closes the screen on
 * success. init must run before the map is read, since it binds every view and the adapter.
 */
package com.mm.txh.ui.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 申请详情
 */
public class ApplyForDetails extends BaseActivity {

    /**
     * Header views are bound in init and filled once in onCreate from the intent map; meal_course
     * is set only for the course-based category.
     */
    private TextView detailstype;
    private TextView meal_course;
    private TextView userinfo;
    private TextView self;
    private TextView used;
    private TextView condition;
    private ImageView userimage;
    private TextView d_sum;

    private Button to_prescribing;//去开药
    private RecyclerView applyfordetails_recycle;
    private ApplyForDetailsAdapter adapters;
    /**
     * Holds the intent payload for the click handlers, which read apply_id and resend the whole
     * map; it stays null when the intent carries no applyfor_info extra.
     */
    private Map jinfo;

    private EditText cancel_edittext;
    private Button cancel_applyfor;

    @Override
    public int setContentViews() {
        return R.layout.applyfordetails;
    }

    @Override
    public void onCreate() {
        setTitles("申请详情");
        setBack();
        init();

        // Everything below depends on the extra; without it the screen keeps the layout as
        // inflated, with no rows and no total.
        if (getIntent().getSerializableExtra("applyfor_info") != null) {
            jinfo = (HashMap) getIntent().getSerializableExtra("applyfor_info");
            Log.e("申请详情:", JSON.toJSONString(jinfo));
            userinfo.setText("基本信息: " + jinfo.get("name").toString());
            // self and used are compared as strings: only "1" reads as yes, and any other value
            // reads as no.
            if (jinfo.get("self").toString().equals("1")) {
                self.setText("是。");
            } else {
                self.setText("否。");
            }
            if (jinfo.get("used").toString().equals("1")) {
                used.setText("是。");
            } else {
                used.setText("否。");
            }
            condition.setText(jinfo.get("condition").toString());
            Glide.with(this).load(jinfo.get("avatar").toString()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(userimage);

            // Category "1" lists the products unchanged; any other value is handled as a course
            // package whose amounts are scaled.
            if (jinfo.get("apply_category").equals("1")) {
                //自主购药
                detailstype.setText("自主购药");
                JSONArray products = JSONArray.parseArray(jinfo.get("medicants").toString());

                adapters.setData(products);
                adapters.notifyDataSetChanged();

                // The total is the sum of price times amount over all rows. For example, 12.5 x 2
                // plus 3 x 1 gives 28.00 after two-decimal formatting, and an empty array gives
                // 0.00.
                double sum = 0;
                for (int i = 0; i < products.size(); i++) {
                    sum += products.getJSONObject(i).getDouble("product_price") * products.getJSONObject(i).getDouble("product_amount");
                }

                d_sum.setText(String.format("%.2f", sum));

            } else {
                // The scale factor is the course quantity divided by 0.5. A course of 1.5 gives 3,
                // so a product stored with amount 2 and price 10 becomes amount 6 and adds 60 to
                // the total.
                double caty = Double.parseDouble(jinfo.get("meal_course").toString());
                double tim = caty / 0.5;
                JSONArray products = JSONArray.parseArray(jinfo.get("medicants").toString());
                double sum = 0;
                detailstype.setText(jinfo.get("meal_name").toString());
                meal_course.setText("疗程量：" + jinfo.get("meal_course").toString());
                for (int i = 0; i < products.size(); i++) {
                    double amount = products.getJSONObject(i).getDouble("product_amount");
                    // The scaled amount goes into the parsed array that the adapter shows, not
                    // back into jinfo, whose medicants string keeps the unscaled amounts that are
                    // sent on to Prescribing1.
                    products.getJSONObject(i).put("product_amount", amount * tim);
                    double price = products.getJSONObject(i).getDouble("product_price");
                    products.getJSONObject(i).put("product_price", price);
                    sum += products.getJSONObject(i).getDouble("product_price") * products.getJSONObject(i).getDouble("product_amount");
                }

                adapters.setData(products);
                adapters.notifyDataSetChanged();

                d_sum.setText(String.format("%.2f", sum));
            }

            // Status "0" shows the prescribe button, the remark box and the cancel button. Status
            // "2" shows only the remark box, prefilled with the doctor's cancel remark. Any other
            // status changes no visibility here.
            if (jinfo.get("apply_dispose").equals("0")) {
                to_prescribing.setVisibility(View.VISIBLE);
                cancel_edittext.setVisibility(View.VISIBLE);
                cancel_applyfor.setVisibility(View.VISIBLE);
            } else if (jinfo.get("apply_dispose").equals("2")) {
                cancel_edittext.setVisibility(View.VISIBLE);
                cancel_edittext.setText("取消备注：" + jinfo.get("doctor_remark").toString());
            }
        }
    }

    /**
     * Binds all views and wires both buttons and the product list; onCreate calls it first so the
     * adapter and views exist before they are filled.
     */
    private void init() {
        detailstype = findViewById(R.id.detailstype);
        meal_course = findViewById(R.id.meal_course);
        userinfo = findViewById(R.id.userinfo);
        self = findViewById(R.id.self);
        used = findViewById(R.id.used);
        condition = findViewById(R.id.condition);
        userimage = findViewById(R.id.userimage);
        d_sum = findViewById(R.id.d_sum);

        to_prescribing = findViewById(R.id.to_prescribing);
        to_prescribing.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object obj) {
                Intent it = new Intent(ApplyForDetails.this, Prescribing1.class);
                // The map is round-tripped through a JSON string into a fastjson JSONObject before
                // it is put as the extra, so the next screen receives the same keys that were read
                // here.
                it.putExtra("applyfor_info", JSONObject.parseObject(JSONObject.toJSONString(jinfo)));
                ApplyForDetails.this.startActivity(it);
            }
        });
        applyfordetails_recycle = findViewById(R.id.applyfordetails_recycle);
        adapters = new ApplyForDetailsAdapter(this);
        applyfordetails_recycle.setAdapter(adapters);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        applyfordetails_recycle.setLayoutManager(manager);

        cancel_edittext = findViewById(R.id.cancel_edittext);
        cancel_applyfor = findViewById(R.id.cancel_applyfor);
        cancel_applyfor.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object obj) {
                // The cancellation is sent only after the doctor confirms in this dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(ApplyForDetails.this.getThis());
                builder.setTitle("取消申请");
                builder.setMessage("是否取消这条申请？");
                builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The request carries the session key, the application id from jinfo and
                        // whatever is typed in the cancel box, which may be empty.
                        HashMap<String, String> param = new HashMap<>();
                        param.put("session_key", qxApplication.getSession_key());
                        param.put("apply_id", jinfo.get("apply_id").toString());
                        param.put("doctor_remark", cancel_edittext.getText().toString());
                        qxHttpUtils
                                .build()
                                .post(param, "/App_Prescript/CancelApply", new qxonSucceed(ApplyForDetails.this, qxProgress.show(ApplyForDetails.this.getThis())) {
                                    @Override
                                    public void onSuccess(JSONObject response, int id, String show) {
                                        getDialog().dismiss();
                                        qxToast.show(ApplyForDetails.this.getThis(), "取消成功！");
                                        ApplyForDetails.this.finish();
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        getDialog().dismiss();
                                        qxToast.show(ApplyForDetails.this.getThis(), "网络环境异常");
                                    }
                                });
                    }
                });
                // The negative handler is empty, so choosing it only closes the dialog.
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * If ACache holds an entry under the PrescriptApply path, this screen removes it and finishes
     * instead of showing the details again. Removing the entry first means it triggers only one
     * finish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ACache.get(this).getAsString("/App_Prescript/PrescriptApply") != null) {
            ACache.get(this).remove("/App_Prescript/PrescriptApply");
            finish();
        }
    }
}
