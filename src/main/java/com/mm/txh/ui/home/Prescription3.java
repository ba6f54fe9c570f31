/*
 * Shows one prescription in full. onCreate binds the views, wires the change button and reads
 * prescript_id from the Intent. Every onResume then posts that id to the Detail endpoint and, on
 * success, fills the text fields, loads an image from image_name, and builds a list of medicant
 * rows and a list of groups, each group holding its own herb rows. The parsed response is kept in
 * Hinfo and handed whole to Prescribing1 when change is tapped.
 */
package com.mm.txh.ui.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class Prescription3 extends BaseActivity {
    /**
     * Taken from the launching Intent; when it is absent, onResume sends no request.
     */
    private String prescript_id;
    private TextView p_id;
    private TextView time;
    private TextView username;
    private TextView futime;
    private TextView ages;
    private TextView jieguo;
    private TextView yizhu;
    private TextView qian;
    private TextView yis;
    private ImageView qianming;
    private TextView xingb;
    private LinearLayout yaolist;
    private LinearLayout group_list;
    private TextView zhuangtai;
    private TextView yiyuanname;
    /**
     * Set visible only once a detail response has been parsed into Hinfo.
     */
    private Button change;
    /**
     * The whole parsed detail object, replaced on every successful load and passed on to
     * Prescribing1 under the extra key Hinfo.
     */
    private JSONObject Hinfo;

    @Override
    public int setContentViews() {
        return R.layout.prescription3;
    }

    @Override
    public void onCreate() {
        setTitles("电子处方详情");
        setBack();
        p_id = findViewById(R.id.p_id);
        time = findViewById(R.id.time);
        username = findViewById(R.id.username);
        futime = findViewById(R.id.futime);
        ages = findViewById(R.id.ages);
        jieguo = findViewById(R.id.jieguo);
        yizhu = findViewById(R.id.yizhu);
        qian = findViewById(R.id.qian);
        yis = findViewById(R.id.yis);
        qianming = findViewById(R.id.qianming);
        xingb = findViewById(R.id.xingb);
        yaolist = findViewById(R.id.yaolist);
        group_list = findViewById(R.id.group_list);
        zhuangtai = findViewById(R.id.zhuangtai);
        yiyuanname = findViewById(R.id.yiyuanname);

        change = findViewById(R.id.change);
        change.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object data) {
                // Hinfo is null until the first detail request succeeds.
                Intent intent = new Intent(getThis(), Prescribing1.class);
                intent.putExtra("Hinfo", Hinfo);
                startActivity(intent);
            }
        });

        // Read in onCreate, which runs before onResume, so the id is ready for the first request.
        prescript_id = getIntent().getStringExtra("prescript_id");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from Prescribing1 fetches the detail again.
        if (prescript_id != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("prescript_id", prescript_id);
            qxHttpUtils.build().post(map, "/App_Prescript/Detail", new qxonSucceed(this) {
                @Override
                public void onSuccess(JSONObject jso, int code , String data) {
                    // The response's data string is parsed as a single object and kept for the
                    // change button.
                    Hinfo = JSONObject.parseObject(data);
                    change.setVisibility(View.VISIBLE);
                    final JSONObject jo = Hinfo;
                    p_id.setText("ID:"+jo.getString("prescript_id"));
                    time.setText(jo.getString("prescript_at"));
                    username.setText(jo.getString("truename"));
                    futime.setText(jo.getString("return_at"));
                    ages.setText(jo.getString("age"));
                    jieguo.setText(jo.getString("prescript_result"));
                    yizhu.setText(jo.getString("prescript_advice"));
                    // The price is shown after a currency sign, so 12.50 becomes ¥12.50.
                    qian.setText("¥"+jo.getString("total_price"));
                    yis.setText(jo.getString("doctor_name"));
                    yiyuanname.setText(jo.getString("hospital_name"));
                    // Statuses other than 0, 1 and 2 leave the label unchanged.
                    switch (jo.getString("pay_status")) {
                        case "0":
                            zhuangtai.setText("未支付");
                            break;
                        case "1":
                            zhuangtai.setText("已支付");
                            break;
                        case "2":
                            zhuangtai.setText("关闭交易");
                            break;
                    }
                    // Gender "1" selects one label and any other value the default; both branches
                    // write the same field.
                    String sex = "女";
                    if (jo.getString("gender").equals("1")) {
                        sex = "男";
                        xingb.setText(sex);
                    }else{
                        xingb.setText(sex);
                    }

                    Glide.with(Prescription3.this).load(jo.getString("image_name")).into(qianming);
                    // Old rows are removed first because this handler runs on each resume and
                    // would otherwise add a second copy of every medicant.
                    yaolist.removeAllViews();
                    JSONArray array = jo.getJSONArray("medicants");
                    for (int i = 0; i < array.size(); i++) {
                        // Inflated without a parent, so the item root's layout_ attributes are
                        // dropped and addView gives it the container's default layout parameters.
                        View view = LayoutInflater.from(Prescription3.this).inflate(R.layout.prescription3_item, null, false);
                        ImageView image = view.findViewById(R.id.image);
                        TextView name = view.findViewById(R.id.name);
                        // This local qian hides the field of the same name inside the loop, so the
                        // field keeps the total price.
                        TextView qian = view.findViewById(R.id.qian);
                        TextView yongfa = view.findViewById(R.id.yongfa);
                        TextView beizhu = view.findViewById(R.id.beizhu);
                        TextView sum = view.findViewById(R.id.sum);
                        // Adding the row before filling it is harmless, because the text is set on
                        // these same view objects just below.
                        yaolist.addView(view);

                        JSONObject object = array.getJSONObject(i);
                        // Each medicant carries its product under products, plus its own desc and
                        // amount; an amount of 2 shows as x2.
                        JSONObject product = object.getJSONObject("products");
                        Glide.with(Prescription3.this).load(product.getString("product_avatar")).into(image);
                        name.setText(product.getString("product_name") + "  " + product.getString("product_specification"));
                        qian.setText("¥ " + product.getString("product_price"));
                        yongfa.setText(product.getString("product_manual"));
                        beizhu.setText(object.getString("medicant_desc"));
                        sum.setText("x" + object.getString("medicant_amount"));
                    }

                    // Cleared for the same reason as the medicant list.
                    group_list.removeAllViews();
                    // Each group row shows its name, price, amount and remark, with its herbs
                    // nested in that row's own container.
                    JSONArray group = jo.getJSONArray("dprescriptions");
                    for (int index = 0; index < group.size(); index++) {
                        View view = LayoutInflater.from(Prescription3.this).inflate(R.layout.prescription3_group_item, null, false);
                        TextView group_name = view.findViewById(R.id.dprescription_name);
                        LinearLayout herbs_dd = view.findViewById(R.id.herbs_addlayout);
                        TextView group_each_price = view.findViewById(R.id.dprescription_price);
                        TextView dprescription_amount = view.findViewById(R.id.dprescription_amount);
                        TextView dprescription_remark = view.findViewById(R.id.dprescription_remark);
                        group_list.addView(view);
                        JSONObject jsonObject = group.getJSONObject(index);
                        group_name.setText(jsonObject.getString("dprescription_name"));
                        group_each_price.setText("¥" + jsonObject.getString("dprescription_price"));
                        dprescription_amount.setText("x" + jsonObject.getString("dprescription_amount"));
                        dprescription_remark.setText("备注：" + jsonObject.getString("dprescription_remark"));
                        JSONArray herb_names = jsonObject.getJSONArray("herb_names");
                        // Each group gets a fresh herb container from inflation, so its herbs need
                        // no clearing before they are added.
                        for (int j = 0; j < herb_names.size(); j++) {
                            JSONObject object = herb_names.getJSONObject(j);
                            View herbs_add_view = LayoutInflater.from(Prescription3.this).inflate(R.layout.prescrbing2_group_herbs, null, false);
                            TextView herbs_name = herbs_add_view.findViewById(R.id.layout_herbs_name);
                            TextView herbs_num = herbs_add_view.findViewById(R.id.layout_herbs_num);
                            TextView herb_specification = herbs_add_view.findViewById(R.id.herb_specification);
                            herbs_name.setText(object.getString("herb_name"));
                            herbs_num.setText(object.getString("herb_quantity"));
                            herb_specification.setText(object.getString("herb_specification"));
                            herbs_dd.addView(herbs_add_view);
                        }
                    }

                }

                // A failed request leaves the screen and the change button as they were.
                @Override
                public void onError(Call call, Exception e, int i) {

                }
            });
        }
    }
}
