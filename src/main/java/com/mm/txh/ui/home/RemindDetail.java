/*
 * Shows one patient's return-visit reminder: a header with the patient's details, the scheduled
 * return time, a paged list of that patient's records, and a button that sends a reminder notice.
 * The RemindPersonBean passed in the intent supplies the uuid and prescript_id that the requests
 * use. onCreate starts the first records page and the member Info lookup, which fills the header
 * and infoBean; a tap on the button posts to MsgNotice. Pull-to-refresh and scrolling to the end
 * both go through getDatalist, which shares the page and limit fields with the scroll listener.
 */
package com.mm.txh.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.home.bean.InfoBean;
import com.mm.txh.ui.home.bean.RemindPersonBean;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RemindDetail extends BaseActivity {

    private RecyclerView remindrecy;
    private RemindDetailAdapter adapters;

    private TextView fu_time;
    private TextView edit_time;

    /**
     * limit is the page size sent to the server; page is the zero-based index of the most recently
     * requested page, and getDatalist uses it to decide whether a reply replaces or extends the
     * rows.
     */
    private int limit = 10,page = 0;
    private RemindPersonBean bean;
    private TextView text,lianxi,indextime;
    /**
     * Set only by the Info reply; the header click hands whatever this holds at that moment to
     * PatientMessage.
     */
    private InfoBean infoBean;
    private RelativeLayout user_infos;
    private ImageView userimage;
    private Button reminddetail_remind;

    @Override
    public int setContentViews() {
        return R.layout.remind_detail;
    }
    private SwipeRefreshLayout swiperefresh;
    @Override
    public void onCreate() {
        setTitles("复诊提醒");
        setBack();
        // The bean must be present in the intent, because later lines read its return time, uuid
        // and prescript_id without a null check.
        bean = (RemindPersonBean)getIntent().getSerializableExtra("RemindPersonBean");
        // init() has to run first, since it looks up fu_time and the other views that the next
        // line and the callbacks write to.
        init();
        fu_time.setText("复诊时间： "+bean.getReturn_at());

        swiperefresh = findViewById(R.id.swiperefresh);
        //设置刷新控件颜色，下拉刷新时圆圈的颜色会变化
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        getDatalist();

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting page to zero makes getDatalist replace the list instead of appending
                // to it.
                page = 0;
                getDatalist();
            }
        });
        remindrecy.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last row on screen, and only if
                // every page so far came back full. With limit 10: after page 0 returns 10 rows,
                // 10 == (0+1)*10, so page becomes 1 and page 1 is requested; if that returns 7
                // rows the count is 17, not 20, and no further request is made.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapters.getItemCount()) {
                    if (adapters.getItemCount() == (page + 1) * limit) {
                        page++;
                        getDatalist();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Kept in the listener so onScrollStateChanged can compare it with the row count
                // when scrolling settles.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

        Map<String, Object> map = new HashMap<>();
        map.put("uuid", bean.getUuid());
        map.put("session_key", qxApplication.getSession_key());
        qxHttpUtils.build().post(map, "/App_Member/Info", new qxonSucceed(RemindDetail.this) {

            @Override
            public void onSuccess(JSONObject object, int code, String response) {
                Log.e("","");
                infoBean = JSONObject.parseObject(response, InfoBean.class);
                Glide.with(RemindDetail.this).load(infoBean.getAvatar()).into(userimage);

                String sex;
                // Any gender value other than "1" is shown as 女.
                if (infoBean.getGender().equals("1")) {
                    sex = "男";
                } else {
                    sex = "女";
                }
                text.setText(infoBean.getTruename()+ "  "+sex +"  " + infoBean.getAge() + "岁");
                lianxi.setText("联系方式 " + infoBean.getMobile());
                indextime.setText("首次问诊时间   " + infoBean.getFirst_treat_at());
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                qxToast.show(RemindDetail.this, "网络环境异常");
            }
        });

        reminddetail_remind = findViewById(R.id.reminddetail_remind);
        reminddetail_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is handed to the callback, and both outcomes dismiss the one obtained
                // from getDialog().
                ProgressDialog progressDialog = new ProgressDialog(getThis());
                progressDialog.show();
                Map<String,Object> map = new HashMap<>();
                map.put("msgtype","subsequent-visit");
                map.put("prescript_id",bean.getPrescript_id());
                qxHttpUtils.build().post(map, "/App_Member/MsgNotice", new qxonSucceed(getThis(), progressDialog) {

                    @Override
                    public void onSuccess(JSONObject object, int code, String response) {
                        qxToast.show(RemindDetail.this.getThis(),"提醒成功");
                        getDialog().dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        getDialog().dismiss();

                    }
                });
            }
        });

    }


    /**
     * Posts the patient uuid with limit and page to RecordLists. Replies longer than four
     * characters are parsed as a JSON array: page 0 replaces the adapter's rows, later pages are
     * appended to the adapter's own array, then the list is redrawn. Shorter replies only show the
     * no-more-data toast and leave the rows as they are.
     */
    private void getDatalist() {

        Map<String,Object> map = new HashMap<>();
        map.put("uuid",bean.getUuid());
        map.put("limit",limit);
        map.put("page",page);
        qxHttpUtils.build().post(map, "/App_Prescript/RecordLists", new qxonSucceed(this) {
            @Override
            public void onSuccess(JSONObject object, int code, String response) {
                if (response.length() > 4) {

                    JSONArray array = JSONArray.parseArray(response);
                    if (page != 0) {
                        // Appends into the array the adapter holds, so the rows change without a
                        // new setData call; page is above zero only after an earlier page filled
                        // the list, so that array is already set.
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                    adapters.notifyDataSetChanged();
                } else {
                    qxToast.show(RemindDetail.this.getThis(), "暂无更多数据");
                }
                // Stops the refresh spinner here on success and below on error, so it stops
                // whichever way the request ends.
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                swiperefresh.setRefreshing(false);
            }
        });

    }

    private void init() {
        text = findViewById(R.id.text);
        lianxi = findViewById(R.id.lianxi);
        indextime = findViewById(R.id.indextime);
        userimage = findViewById(R.id.userimage);



        remindrecy = findViewById(R.id.remindrecy);
        fu_time = findViewById(R.id.fu_time);
        edit_time = findViewById(R.id.edit_time);

        // The adapter starts with no data and reports zero rows until the first records reply
        // arrives.
        adapters = new RemindDetailAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        remindrecy.setLayoutManager(linearLayoutManager);
        remindrecy.setAdapter(adapters);
        user_infos = findViewById(R.id.user_infos);
        user_infos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RemindDetail.this,PatientMessage.class);
                intent.putExtra("InfoBean",infoBean);
                startActivity(intent);
            }
        });
    }
}
