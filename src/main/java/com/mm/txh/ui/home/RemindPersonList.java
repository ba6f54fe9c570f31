/*
 * Lists the patients due for a return-visit reminder, loaded ten at a time from RemindLists using
 * the session key. Each reply is parsed into RemindPersonBean objects and handed to
 * RemindPersonListAdapter, replacing the rows for page 0 and appending for later pages.
 * Pull-to-refresh restarts at page 0, and the scroll listener asks for the next page when the user
 * reaches the last row of a full list. The page field is shared between the listeners and
 * getDatalist and decides how each reply is merged.
 */
package com.mm.txh.ui.home;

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
import com.mm.txh.model.Person;
import com.mm.txh.recyclerview.RemindPersonListAdapter;
import com.mm.txh.ui.home.bean.RemindPersonBean;
import com.mm.txh.widget.qxToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RemindPersonList extends BaseActivity {

    private List<Person> RemindPersonList_2 = new ArrayList<>();

    private RecyclerView recycler;

    private RemindPersonListAdapter adapters;

    private SwipeRefreshLayout swiperefresh;
    /**
     * limit is the page size; page is the zero-based page last requested.
     */
    private int limit = 10,page = 0;
    @Override
    public int setContentViews() {
        return R.layout.remind_person_list;
    }

    @Override
    public void onCreate() {
        setTitles("复诊提醒");
        setBack();

        swiperefresh = findViewById(R.id.swiperefresh);
        //设置刷新控件颜色，下拉刷新时圆圈的颜色会变化
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        getDatalist();

        recycler = findViewById(R.id.remind_person_list_recycle);
        adapters = new RemindPersonListAdapter(this);
        recycler.setAdapter(adapters);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(linearLayoutManager);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to the first page so the reply replaces the list rather than adding to it.
                page = 0;
                getDatalist();
            }
        });

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Requests the next page only when the last row is visible and the row count
                // equals a whole number of full pages: with limit 10 and page 1, 20 rows trigger
                // page 2, while 15 rows mean the last page was short and nothing more is fetched.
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
                // Updated on every scroll so the idle check above sees the final position.
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }



    /**
     * Sends limit, page, session key and field 0 to RemindLists; both callbacks end by stopping
     * the refresh spinner.
     */
    private void getDatalist() {

        Map<String,Object> map = new HashMap<>();
        map.put("limit",limit);
        map.put("page",page);
        map.put("session_key", qxApplication.getSession_key());
        map.put("field",0);
        qxHttpUtils.build().post(map, "/App_Member/RemindLists", new qxonSucceed(getThis()) {
            @Override
            public void onSuccess(JSONObject object, int code, String response) {
                // Replies of four characters or fewer are treated as empty and bring up the
                // no-more-data toast.
                if(response.length() > 4) {
                    // Parsed into RemindPersonBean objects; the raw List is what goes to the
                    // adapter's setData or is added to getData().
                    List list = JSONArray.parseArray(response, RemindPersonBean.class);
                    if (page != 0) {
                        adapters.getData().addAll(list);
                    } else {
                        adapters.setData(list);
                    }
                    adapters.notifyDataSetChanged();
                } else {
                    // An empty first page clears the old rows.
                    if (page == 0) {
                        adapters.setData(new ArrayList<>());
                        adapters.notifyDataSetChanged();
                    }
                    qxToast.show(RemindPersonList.this.getThis(), "暂无更多数据");
                }
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a failed request the rows are left unchanged and only the spinner stops.
                swiperefresh.setRefreshing(false);
            }
        });

    }

}
