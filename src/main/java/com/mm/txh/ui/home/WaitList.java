/*
 * Shows the notification records list, fetched page by page from OneVideo with the session key and
 * handed as a JSON array to WaitListAdapter. The list loads in onResume rather than onCreate, so
 * it is reloaded from page 0 each time the screen comes back to the foreground. Pull-to-refresh
 * and the end-of-list scroll listener reuse the same getDatalist, which uses page to choose
 * between replacing and appending rows.
 */
package com.mm.txh.ui.home;

import android.graphics.Color;
import android.util.Log;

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
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WaitList extends BaseActivity {

    private RecyclerView wait_list_recycle;
    private WaitListAdapter adapters;
    private SwipeRefreshLayout swiperefresh;
    private int limit=10,page=0;
    @Override
    public int setContentViews() {
        return R.layout.wait_list;
    }

    @Override
    public void onCreate() {
        setTitles("通知记录");
        setBack();
        wait_list_recycle = findViewById(R.id.wait_list_recycle);
        // Creating the adapter also starts its signature request, so that request goes out once
        // per activity instance, not on each resume.
        adapters = new WaitListAdapter(this);
        wait_list_recycle.setAdapter(adapters);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        wait_list_recycle.setLayoutManager(linearLayoutManager);
        swiperefresh = findViewById(R.id.swiperefresh);
        //设置刷新控件颜色，下拉刷新时圆圈的颜色会变化
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);

        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                getDatalist();
            }
        });

        wait_list_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops on the last row and every loaded
                // page was full; for example 30 rows at page 2 with limit 10 gives 30 == 3*10, so
                // page 3 is requested.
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
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Replies over four characters are parsed as a JSON array and replace (page 0) or extend
     * (later pages) the adapter's rows. A shorter reply on page 0 empties the list; on a later
     * page it leaves the rows alone. Either way the no-more-data toast shows, then the list is
     * redrawn and the spinner stopped.
     */
    private void getDatalist() {
        Map<String,Object> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        map.put("limit", limit);
        map.put("page", page);
        qxHttpUtils.build().post(map, "/App_Prescript/OneVideo", new qxonSucceed(this.getThis()) {
            @Override
            public void onSuccess(JSONObject object, int code, String response) {
                if (response.length() > 4) {
                    JSONArray array = JSONArray.parseArray(response);
                    if (page != 0) {
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                } else {
                    if (page == 0){
                        adapters.setData(new JSONArray());
                    }
                    qxToast.show(WaitList.this.getThis(), "暂无更多数据");
                }
                // Runs for both branches so an emptied first page is redrawn too.
                adapters.notifyDataSetChanged();
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("","");
                swiperefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is switched on by hand because this reload is not started by a pull gesture.
        swiperefresh.setRefreshing(true);
        // Every return to the screen starts again from the first page, dropping any later pages
        // already loaded.
        page = 0;
        getDatalist();
    }
}
