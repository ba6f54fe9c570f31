/*
 * Shows a paged list of one day's appointments and lets the user step the day backward or forward.
 * A row can be marked as arrived after a confirmation. init sets up the shared date state (now,
 * sdf, pdate) and the day buttons, and onCreate wires the list, pull-to-refresh and
 * scroll-to-load. Each listener that changes what is shown calls getDatalist, which fetches one
 * page for pdate and either replaces or extends the adapter's data depending on page. init runs
 * before the listeners that read pdate are attached, and onResume reloads page 0 whenever the
 * screen becomes visible.
 */
package com.mm.txh.ui.home;

import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.widget.qxAlert;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class YuyueGl extends BaseActivity {

    private TextView ytime_text;
    private RelativeLayout qianday;
    private RelativeLayout houday;

    private RecyclerView recycler;
    private YuyueGlListAdapter adapters;
    private SwipeRefreshLayout swiperefresh;

    /**
     * Mutable calendar position that the day buttons shift in place by whole days; pdate is only
     * ever assigned from sdf.format(now), so the two stay in step.
     */
    private Date now;
    private SimpleDateFormat sdf;
    private String pdate;

    /**
     * Page size sent to the server; page is zero-based, is reset to 0 before every full reload,
     * and is incremented only by scroll-to-load to append the next page.
     */
    private int limit = 10;
    private int page = 0;

    @Override
    public int setContentViews() {
        return R.layout.yuyuegl;
    }

    @Override
    public void onCreate() {
        setTitles("预约管理");
        setBack();
        init();

        recycler = (RecyclerView) findViewById(R.id.recycler);
        adapters = new YuyueGlListAdapter(this);
        recycler.setAdapter(adapters);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recycler.setLayoutManager(manager);

        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.RED,Color.BLUE,Color.GREEN);

        // Row clicks ask for confirmation; confirming posts the row's treat_id to the update
        // endpoint, and only on success is the list reloaded from page 0 for the current day.
        adapters.setListener(new qxClick<JSONObject>() {
            @Override
            public void onClick(View v, final JSONObject jsonObject) {
                qxAlert.show(getThis(), "结算预约", "患者是否已经到院？",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, Object> params = new HashMap<>();
                                params.put("session_key", qxApplication.getSession_key());
                                params.put("treat_id", jsonObject.getString("treat_id"));
                                qxHttpUtils.build().post(params, "/App_Doctor/UpdateOneDayDoctorAllTreat", new qxonSucceed(getThis(), qxProgress.show(getThis())) {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject, int code, String msg) {
                                        getDialog().dismiss();
                                        qxToast.show(getThis(),"操作成功！");
                                        // Showing the refresh spinner here matches the
                                        // pull-to-refresh path; getDatalist clears it when the
                                        // request finishes, on success or error.
                                        swiperefresh.setRefreshing(true);
                                        page = 0;
                                        getDatalist(pdate);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e, final int code) {
                                        getDialog().dismiss();
                                    }
                                });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                getDatalist(pdate);
            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll from the layout manager and read when scrolling stops,
            // because the idle-state callback receives no position.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped at the last row and every
                // page so far was full. With limit 10 and page 0, 10 rows and last index 9 give
                // 9+1 == 10 and 10 == 1*10, so page becomes 1. If that page adds only 4 rows, 14
                // != 20 and no further load is tried.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == adapters.getItemCount() &&//最后一个可见的ITEM
                        adapters.getItemCount() == (page + 1) * limit//总数和页码能够匹配
                ) {

                    page++;
                    getDatalist(pdate);

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = manager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Requests one page of appointments for the given date; page 0 replaces the adapter data and
     * later pages append to it. On error only the spinner and progress dialog are closed, so the
     * current rows stay.
     */
    private void getDatalist(String date) {
        Map<String, Object> params = new HashMap<>();
        params.put("session_key", qxApplication.getSession_key());
        params.put("appointment_at", date);
        params.put("limit", limit);
        params.put("page", page);

        qxHttpUtils.build().post(params, "/App_Doctor/FindOneDayDoctorAllTreat", new qxonSucceed(getThis(), qxProgress.show(getThis())) {
            @Override
            public void onSuccess(JSONObject jsonObject, int code, String msg) {
                getDialog().dismiss();
                // msg is parsed as a JSON array; text of four characters or less, such as "[]",
                // counts as no rows. That empties the list on page 0 but leaves earlier rows
                // untouched on later pages.
                if (msg.length() > 4) {
                    JSONArray array = JSONArray.parseArray(msg);
                    if (page != 0) {
                        // Appends in place to the adapter's own array, which getData returns by
                        // reference, so the notifyDataSetChanged below is what makes the new rows
                        // appear.
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                } else {
                    if (page == 0) {
                        adapters.setData(new JSONArray());
                    }
                    qxToast.show(getThis(), "暂无更多数据");
                }
                adapters.notifyDataSetChanged();
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception e, final int code) {
                Log.i("","");
                swiperefresh.setRefreshing(false);
                getDialog().dismiss();
            }
        });
    }

    /**
     * Formats today as yyyy-MM-dd into pdate and shows it before any request, since every load
     * sends pdate as appointment_at.
     */
    private void init() {
        ytime_text = (TextView) findViewById(R.id.ytime_text);
        now = new Date();
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        pdate = sdf.format(now);
        ytime_text.setText(pdate);

        qianday = (RelativeLayout) findViewById(R.id.qianday);
        houday = (RelativeLayout) findViewById(R.id.houday);

        qianday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back exactly 24 hours in milliseconds (86,400,000), then restarts the list
                // at page 0 for the new day; the forward button below mirrors this with addition.
                now.setTime(now.getTime() - 24 * 60 * 60 * 1000);
                pdate = sdf.format(now);

                ytime_text.setText(pdate);
                page = 0;
                getDatalist(pdate);
            }
        });

        houday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                now.setTime(now.getTime() + 24 * 60 * 60 * 1000);
                pdate = sdf.format(now);
                ytime_text.setText(pdate);
                page = 0;
                getDatalist(pdate);
            }
        });
    }

    /**
     * Runs each time the activity comes to the front, including on return from another screen. It
     * reloads page 0 for the currently selected day rather than for today.
     */
    @Override
    protected void onResume() {
        super.onResume();
        swiperefresh.setRefreshing(true);
        page = 0;
        getDatalist(pdate);

    }

}
