/*
 * Shows one day's phone consultation appointments in a paged list, with a detail panel for the
 * tapped row. getDatalist posts the selected date, page and page size to the server. It replaces
 * the adapter data on page 0 and appends on later pages. Swipe refresh, day switching, resume and
 * number binding all reset page to 0 first, while scrolling to the end moves page forward. Tapping
 * a row fills the detail panel and rebinds the call, prescription and end buttons to that row's
 * object. Every reload reads the shared fields now, pdate and page.
 */
package com.mm.txh.ui.home;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.home.adapter.PhoneListAdapter;
import com.mm.txh.utils.GlideImageLoader;
import com.mm.txh.widget.qxAlert;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;
import com.youth.banner.Banner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class Phonelist extends BaseActivity {

    private RecyclerView recycler;//电话列表
    private View viewpage_back;//图片预览返回
    private RelativeLayout detailslayout;//电话详情容器
    private RelativeLayout close;//电话详情关闭事件容器按钮
    private ImageView avatar;//电话详情用户头像
    private TextView truename;//电话详情姓名
    private TextView gender;//电话详情性别 1男
    private TextView age;//电话详情年龄
    private TextView physical_status_text;//电话详情问诊类型
    private TextView symptom;//电话详情问题描述
    private LinearLayout imagelayout;//电话详情图片容器
    private ImageView callphone;//电话详情容器可拨打号码
    private TextView treat_no;//电话详情问诊单号
    private TextView pay_at;//电话详情支付时间
    private LinearLayout previewlayout;//电话详情图片预览
    private Banner viewpager;//电话详情图片预览轮播
    private Button kfbutton;//添加处方按钮
    private Button endbutton;//结束问诊按钮

    private RelativeLayout qianday,houday;//前一天后一天按钮
    private TextView ytime_text;//展示时间
    /**
     * The day currently shown. The previous-day and next-day buttons shift this same Date object
     * in place.
     */
    private Date now;
    private SimpleDateFormat sdf;
    /**
     * yyyy-MM-dd text of now, sent as appointment_at on every list request and shown in
     * ytime_text.
     */
    private String pdate;

    private SwipeRefreshLayout swiperefresh;

    private PhoneListAdapter adapters;
    /**
     * Page size. The load-more check compares the adapter count with (page + 1) * limit.
     */
    private int limit = 10;
    /**
     * Zero-based page index. Any action that reloads from the top sets it to 0 before calling
     * getDatalist.
     */
    private int page = 0;
    @Override
    public void onCreate() {
        setTitles("预约管理");
        setBack();
        init();
        recycler = findViewById(R.id.recycler);
        adapters = new PhoneListAdapter(this);
        recycler.setAdapter(adapters);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);
        swiperefresh = findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);

        // A row tap opens the detail panel and rebinds every detail button to the tapped row,
        // replacing the listeners left by the previous row.
        adapters.setListener(new qxClick<JSONObject>() {
            @Override
            public void onClick(View view, final JSONObject object) {
                detailslayout.setVisibility(View.VISIBLE);//open
                //展示患者详情
                Glide.with(Phonelist.this).load(object.getString("avatar")).into(avatar);
                truename.setText(object.getString("truename"));
                // Any gender value other than "1" is shown as 女.
                if(object.getString("gender").equals("1")){
                    gender.setText("男");
                }else {
                    gender.setText("女");
                }
                age.setText(object.getString("age"));
                physical_status_text.setText(object.getString("physical_status_text"));
                symptom.setText(object.getString("symptom"));
                treat_no.setText(object.getString("treat_no"));
                pay_at.setText(object.getString("pay_at"));
                //图片展示
                List<String> bitmapList = new ArrayList<>();
                JSONArray jarray = object.getJSONArray("attachments");
                // Clears the thumbnails of the row opened before. Without this, images from
                // earlier rows would pile up in the panel.
                imagelayout.removeAllViews();
                for (int i=0;i<jarray.size();i++){
                    JSONObject jo = jarray.getJSONObject(i);
                    View imageItem = LayoutInflater.from(getThis()).inflate(R.layout.phonelist_imageview,null);
                    ImageView image = imageItem.findViewById(R.id.image);
                    Glide.with(Phonelist.this).load(jo.getString("attachment")).into(image);
                    imagelayout.addView(imageItem);
                    bitmapList.add(jo.getString("attachment"));
                }
                // A tap anywhere on the thumbnail strip loads all of this row's URLs into the
                // banner and shows the preview layer.
                imagelayout.setOnClickListener(new qxClick() {
                    @Override
                    public void onClick(View view, Object data) {
                        viewpager.update(bitmapList);
                        previewlayout.setVisibility(View.VISIBLE);//图片预览
                    }
                });

                // The row object is handed to the listener's constructor, so each tap acts on the
                // row that was open when the listener was set.
                callphone.setOnClickListener(new qxClick<JSONObject>(object) {
                    @Override
                    public void onClick(View view, final JSONObject info) {
                        //点击拨打临时电话
                        if (info.getString("secret_no") != null){
                            // If CALL_PHONE has not been granted, the tap does nothing. No
                            // permission request is made here.
                            if (ActivityCompat.checkSelfPermission(getThis(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return;
                            PhoneUtils.call(info.getString("secret_no"));
                        }else {
                            //关联号码在拨打
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("session_key", qxApplication.getSession_key());
                            map.put("treat_id", info.getString("treat_id"));
                            // The progress dialog created here is closed through getDialog in both
                            // the success and the error callback.
                            qxHttpUtils.build().post(map, "/App_Doctor/bindAxb",new qxonSucceed(getThis(),qxProgress.show(getThis(),"关联中")) {
                                @Override
                                public void onSuccess(JSONObject object, int code, String info) {
                                    getDialog().dismiss();
                                    ToastUtils.showLong("操作成功！");
                                    // The bound number is read from the raw response string info,
                                    // not from the callback's object parameter.
                                    JSONObject jsonObject= JSONObject.parseObject(info);
                                    // The list is reloaded from page 0 so the row picks up its new
                                    // secret_no. The panel is closed because its buttons still
                                    // hold the old row object, which has no secret_no.
                                    page = 0;
                                    getDatalist(pdate);/*刷新订单列表*/
                                    detailslayout.setVisibility(View.GONE);
                                    //拨打临时电话
                                    if (ActivityCompat.checkSelfPermission(getThis(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return;
                                    PhoneUtils.call(jsonObject.getString("secret_no"));
                                }
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    getDialog().dismiss();
                                }
                            });
                        }
                    }
                });
                //添加处方按钮
                kfbutton.setOnClickListener(new qxClick<JSONObject>(object) {
                    @Override
                    public void onClick(View view, JSONObject object) {
                        // A prescription needs a bound number first. The added phone key tells
                        // Prescribing1 to hide its video end buttons.
                        if (object.getString("secret_no") != null){
                            Intent intent = new Intent(getThis(), Prescribing1.class);
                            object.put("phone","phone");
                            intent.putExtra("Hinfo", object);
                            startActivity(intent);
                        }else {
                            ToastUtils.showLong("请先点击拨打按钮关联患者信息！");
                        }
                    }
                });
                //结束问诊
                endbutton.setOnClickListener(new qxClick<JSONObject>(object) {
                    @Override
                    public void onClick(View view, final JSONObject info) {
                        // Ending the consultation also needs a bound number. It asks for
                        // confirmation, then posts the row's treat_id.
                        if (info.getString("secret_no") != null){
                            qxAlert.show(getThis(), "提示", "是否结束电话问诊？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("session_key", qxApplication.getSession_key());
                                    map.put("treat_id",info.getString("treat_id"));
                                    qxHttpUtils.build().post(map, "/App_Doctor/UpdateOneDayDoctorAllTreat",new qxonSucceed(getThis(),qxProgress.show(getThis())) {
                                        @Override
                                        public void onSuccess(JSONObject object, int code, String info) {
                                            getDialog().dismiss();
                                            ToastUtils.showLong("操作成功！");
                                            // A successful end closes the whole list screen, not
                                            // just the detail panel.
                                            finish();
                                        }
                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            getDialog().dismiss();
                                        }
                                    });
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }else {
                            ToastUtils.showLong("请先点击拨打按钮关联患者信息！");
                        }
                    }
                });
            }
        });

        // A pull to refresh always restarts from the first page of the selected day.
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
               getDatalist(pdate);/*刷新订单列表*/
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set in onScrolled to the index of the last visible row, then read when scrolling
            // stops.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //最后一个可见的item是否为列表最后一项
                    if (lastVisibleItem+ 1 == adapters.getItemCount()) {
                        //对于一般的界面，一般都是分页从后台获取数据，所以判断滑动的时候，数据是否还有余量
                        if (adapters.getItemCount() == (page + 1) * limit) {
                            page++;
                            getDatalist(pdate); /*上拉加载下一页*/
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Posts the date, the fixed phone state, limit and page. The response string info decides how
     * the adapter data changes.
     */
    private void getDatalist(String time){
        HashMap<String, Object> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        map.put("appointment_at", time);/*日期*/
        map.put("state", "phone");/*问诊类型*/
        map.put("limit", limit);
        map.put("page", page);
        qxHttpUtils.build().post(map, "/App_Doctor/FindOneDayDoctorAllTreatPhysical",new qxonSucceed(getThis(),qxProgress.show(getThis())) {
            @Override
            public void onSuccess(JSONObject object, int code, String info) {
                getDialog().dismiss();
                // A body of four characters or fewer counts as no data. Any longer body is parsed
                // as a JSON array of rows.
                if(info.length()>4){
                    JSONArray array = JSONArray.parseArray(info);
                    // Later pages are appended to the current rows, and page 0 replaces them.
                    if(page!=0){
                        adapters.getData().addAll(array);
                    }else{
                        adapters.setData(array);
                    }
                }else{
                    // An empty first page clears the list. An empty later page keeps the rows
                    // already loaded and only shows the no-more-data toast.
                    if(page==0){
                        adapters.setData(new JSONArray());
                    }
                    qxToast.show(getThis(),"暂无更多数据");
                }
                // Runs on both branches so the list redraws and the refresh spinner stops,
                // whatever the result.
                adapters.notifyDataSetChanged();
                swiperefresh.setRefreshing(false);
            }
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("","");
                // The spinner and dialog are also cleared on failure, so a failed request does not
                // leave the screen stuck loading.
                swiperefresh.setRefreshing(false);
                getDialog().dismiss();
            }
        });
    }

    public void blackclick(View view) {
    }

    /**
     * Binds the detail panel views, starts the preview banner, sets the shown date to today and
     * wires the day, close and preview-back buttons.
     */
    private void init(){/*初始化*/
        ytime_text = findViewById(R.id.ytime_text);
        detailslayout = findViewById(R.id.detailslayout);
        close = findViewById(R.id.close);
        avatar = findViewById(R.id.avatar);
        truename = findViewById(R.id.truename);
        gender = findViewById(R.id.gender);
        age = findViewById(R.id.age);
        physical_status_text = findViewById(R.id.physical_status_text);
        symptom = findViewById(R.id.symptom);
        imagelayout = findViewById(R.id.imagelayout);
        callphone = findViewById(R.id.callphone);
        treat_no = findViewById(R.id.treat_no);
        pay_at = findViewById(R.id.pay_at);
        previewlayout = findViewById(R.id.previewlayout);
        viewpager = findViewById(R.id.viewpager);
        // The banner loads its image URLs through GlideImageLoader, the same loader Glide uses for
        // the thumbnails.
        viewpager.setImageLoader(new GlideImageLoader());
        viewpager.start();
        viewpage_back = findViewById(R.id.viewpage_back);
        kfbutton = findViewById(R.id.kfbutton);
        endbutton = findViewById(R.id.endbutton);
        now = new Date();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The first date requested is today's date, formatted on the device clock.
        pdate = sdf.format(now);
        ytime_text.setText(pdate);

        qianday = findViewById(R.id.qianday);
        houday = findViewById(R.id.houday);
        qianday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 86400000 ms is one day. The shared Date is moved back in place, then pdate and
                // the header are refreshed and page resets to 0 before the reload.
                now.setTime(now.getTime() - 86400000);
                pdate = sdf.format(now);
                ytime_text.setText(pdate);
                page = 0;
                getDatalist(pdate);
            }
        });
        houday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous-day step, but moves forward one day.
                now.setTime(now.getTime() + 86400000);
                pdate = sdf.format(now);
                ytime_text.setText(pdate);
                page = 0;
                getDatalist(pdate);
            }
        });

        close.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View view, Object data) {
                //关闭电话详情
                detailslayout.setVisibility(View.GONE);//close
            }
        });

        viewpage_back.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View view, Object data) {
                //关闭图片预览
                previewlayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is shown before the request, and getDatalist stops it in both callbacks.
        swiperefresh.setRefreshing(true);
        page=0;
        getDatalist(pdate);/*刷新订单列表*/
    }

    @Override
    public int setContentViews() {
        // Layout that holds every view this screen looks up by id.
        return R.layout.phonelist;
    }
}
