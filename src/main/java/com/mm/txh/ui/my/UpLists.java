/*
 * Shows a paged list of reported items from the server in a RecyclerView. Pull-to-refresh and
 * every onResume reset page to 0 and call getDatalist. getDatalist posts session_key, limit and
 * page, then replaces the adapter data for page 0 or appends to it for later pages. A scroll
 * listener asks for the next page when the list comes to rest on its last row and the row count
 * equals a full set of pages. page and limit are the state shared by these paths.
 */
package com.mm.txh.ui.my;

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
import com.mm.txh.ui.my.adapter.UpListsAdapter;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class UpLists extends BaseActivity {

    private SwipeRefreshLayout swiperefresh;

    private RecyclerView uplist_recycle;
    private UpListsAdapter adapters;
    private int limit = 10;
    private int page = 0;

    @Override
    public void onCreate() {
        setTitles("上报代办");
        setBack();

        uplist_recycle = (RecyclerView) findViewById(R.id.uplist_recycle);
        adapters = new UpListsAdapter(this);
        uplist_recycle.setAdapter(adapters);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        uplist_recycle.setLayoutManager(linearLayoutManager);

        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        //设置下拉刷新监听器
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                getDatalist();
            }
        });

        uplist_recycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept up to date by onScrolled and read only when scrolling stops, so the end check
            // uses the last position seen during the scroll.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当不滑动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads more only when the last row is visible and every page so far came back
                    // full. Example with limit 10: page 0 returns 10 rows and the user rests on
                    // index 9, so 9 + 1 == 10 and 10 == (0 + 1) * 10, and page becomes 1. If page
                    // 1 then adds only 5 rows, 15 != 20 and no further request is made.
                    if (lastVisibleItem + 1 == adapters.getItemCount() && adapters.getItemCount() == (page + 1) * limit) {
                        page++;
                        getDatalist();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    private void getDatalist() {
        Map map = new HashMap();
        map.put("session_key", qxApplication.getSession_key());
        map.put("limit", limit);
        map.put("page", page);
        // The page asked for, so its reply is placed by it even if page has changed since.
        final int nowpage = page;

        qxHttpUtils.build().post(map, "/App_Member/ListHospitalRisk", new qxonSucceed(getThis()) {
            @Override
            public void onSuccess(JSONObject o, int id, String json) {
                // A reply of four characters or fewer is handled as carrying no rows.
                if (json.length() > 4) {
                    JSONArray array = JSONArray.parseArray(json);
                    if (nowpage != 0) {
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                } else {
                    // An empty first page clears the list so rows from an earlier load don't
                    // remain.
                    if (nowpage == 0){
                        adapters.setData(new JSONArray());
                    }

                    qxToast.show(UpLists.this.getThis(), "暂无更多数据");
                }

                adapters.notifyDataSetChanged();
                swiperefresh.setRefreshing(false);// 停止刷新动作

            }

            @Override
            public void onError(Call request, Exception e, int id) {
                Log.i("","");
                // A failed next page is asked for again on the next scroll to the end.
                if (page != 0) {
                    page--;
                }

                swiperefresh.setRefreshing(false);// 停止刷新动作
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the spinner itself because this load isn't started by a pull gesture; it runs on
        // each return to the screen, reloading from page 0.
        swiperefresh.setRefreshing(true);
        page = 0;
        getDatalist();
    }

    @Override
    public int setContentViews() {
        return R.layout.uplists;
    }
}
