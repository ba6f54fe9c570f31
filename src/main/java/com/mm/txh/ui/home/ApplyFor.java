/*
 * Loads the doctor's purchase-application list from /App_Prescript/DoctorApplyLists into
 * ApplyForAdapter. Refresh, resume and scrolling each set page and then call getDatalist, whose
 * reply either replaces the adapter's rows for page 0 or is appended to them, and then stops the
 * refresh spinner. page and limit are the state the three entry points share with the request.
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
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 申请购药: the patients' drug-purchase applications to this doctor, in pages of limit rows. It
 * reloads from page 0 on every resume and on every pull to refresh.
 */
public class ApplyFor extends BaseActivity {
    private SwipeRefreshLayout swiperefresh;
    private RecyclerView recycler;
    private ApplyForAdapter adapters;
    /**
     * page is sent as is, starting at 0, and also feeds the full-page check in the scroll
     * listener.
     */
    private int limit = 10, page = 0;

    @Override
    public int setContentViews() {
        return R.layout.apply_for;
    }

    @Override
    public void onCreate() {
        setTitles("申请购药");
        setBack();
        recycler = findViewById(R.id.recycler);
        adapters = new ApplyForAdapter(this);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapters);
        swiperefresh = findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                getDatalist();
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll so the idle check knows whether the last row is visible.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is asked for only when scrolling stops on the last row and every
                // loaded page was full.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapters.getItemCount()) {
                    // Example: with limit 10 and page 0, 10 rows mean a full first page, so page 1
                    // is asked for; 7 rows mean the list ended and nothing is requested.
                    if (adapters.getItemCount() == (page + 1) * limit) {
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
        Map<String, Object> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        map.put("limit", limit);
        map.put("page", page);
        qxHttpUtils.build().post(map, "/App_Prescript/DoctorApplyLists", new qxonSucceed(this) {
            @Override
            public void onSuccess(JSONObject jso, int code, String data) {
                // A reply of four characters or fewer, such as "[]" or "null", counts as no rows.
                if (data.length() > 4) {
                    JSONArray array = JSONArray.parseArray(data);
                    // Later pages append to the adapter's own array, which getData returns, so
                    // notifyDataSetChanged below shows the added rows.
                    if (page != 0) {
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                } else {
                    // An empty first page clears old rows; an empty later page keeps the loaded
                    // rows and only shows the toast.
                    if (page == 0) {
                        adapters.setData(new JSONArray());
                    }
                    qxToast.show(getThis(), "暂无更多数据");
                }
                adapters.notifyDataSetChanged();
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                // On failure the list is left as it was and only the spinner stops.
                swiperefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setRefreshing does not call the refresh listener, so the spinner is shown by hand and
        // the load is started here as well.
        swiperefresh.setRefreshing(true);
        page = 0;
        getDatalist();
    }
}
