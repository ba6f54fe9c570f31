/*
 * Shows the doctor's consultation records page by page in a RecyclerView backed by Incompadapter.
 * getDatalist posts the session key, limit and page to "/App_Prescript/ListsDoctor"; a reply for
 * page 0 replaces the adapter's list and a reply for a later page is appended. Pulling to refresh
 * resets page to 0, and stopping a scroll on the last row asks for the next page only when the row
 * count equals (page+1)*limit, meaning every page so far came back full. A failed request steps
 * page back so the same page is asked for again.
 */
package com.mm.txh.ui.my;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.ui.my.bean.IncompleteBean;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class IncompleteRecords extends BaseActivity {
    private SwipeRefreshLayout swiperefresh;
    private RecyclerView IR_recycler;
    private Incompadapter adapter;
    /**
     * Rows per page; also the step used to decide whether another page can exist.
     */
    private int limit=10;
    /**
     * Zero-based page of the latest request.
     */
    private int page=0;
    @Override
    public void onCreate() {
        setTitles("咨询记录");
        setBack();
        IR_recycler = findViewById(R.id.IR_recycler);
        adapter = new Incompadapter(this);
        IR_recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        IR_recycler.setLayoutManager(layoutManager);

        swiperefresh = findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        // Loads page 0 as soon as the screen opens.
        getDatalist();
        //刷新监听事件
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With page 0 the reply replaces the list in onSuccess instead of being appended
                // to it.
                page=0;
                getDatalist();
            }
        });

        //滑动监听事件
        IR_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled and read when the scroll stops.
            int lastVisibleItem;

            //滚动状态改变时会走这个方法
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滑动停止

                    if (lastVisibleItem + 1 == adapter.getItemCount() && adapter.getItemCount() == (page+1)*limit) {
                        // Example: limit 10, page 0, 10 rows, last visible position 9: 9 + 1 == 10
                        // and 10 == (0 + 1) * 10, so page 1 is requested. Had page 0 brought 7
                        // rows, 7 != 10 and nothing more is loaded.
                        page++;
                        getDatalist();
                    }
                }



            }

            //滚动过程中会走这个方法
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //A recycler view was scrolled.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //Returns the adapter position of the last visible view.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

        });

    }
    private void getDatalist() {

        Map<String, Object> logmap = new HashMap<>();
        // The page asked for, so its reply is placed by it even if page has changed since.
        final int nowpage = page;
        Doctorinfo userinfo = (Doctorinfo) ACache.get(this).getAsObject("Doctorinfo");
        // Parameters are only added when a Doctorinfo is cached; otherwise the request is posted
        // with an empty map.
        if (userinfo != null) {
            logmap.put("session_key",qxApplication.getSession_key());
            logmap.put("limit",limit);
            logmap.put("page",page);
        }
        qxHttpUtils.build().post( logmap, "/App_Prescript/ListsDoctor",
                new qxonSucceed(this) {
                    @Override
                    public void onSuccess(JSONObject response,int id,String body) {

                        //按返回字符串长度判断是否有数据
                        if (body.length()>4) {
                            // The whole body is parsed as an array of IncompleteBean.
                            List<IncompleteBean> Incomplete = JSONArray.parseArray(body, IncompleteBean.class);
                            if (nowpage != 0) {
                                // Appends into the adapter's own list, so notifyDataSetChanged
                                // below redraws the added rows.
                                adapter.getData().addAll(Incomplete);
                            } else {
                                adapter.setData(Incomplete);
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            // Page stays advanced after an empty reply, so the row count no longer
                            // equals (page+1)*limit and scrolling stops asking; e.g. 20 rows with
                            // page 2 give 20 != 30.
                            qxToast.show(getThis(), "暂无更多数据");
                        }
                        // Stops the refresh spinner whether or not data arrived.
                        swiperefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // A failed next page is asked for again on the next scroll to the end.
                        if (page != 0) {
                            page--;
                        }
                        // Stops the spinner on failure too, otherwise a pull to refresh would keep
                        // spinning.
                        swiperefresh.setRefreshing(false);
                    }
                });
    }
    @Override
    public int setContentViews() {
        return R.layout.incomplete_records;
    }
}
