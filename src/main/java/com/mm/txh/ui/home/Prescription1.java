/*
 * Shows the doctor's prescriptions in a swipe-refreshable list, loaded ten rows at a time from the
 * DocterPrescriptLists endpoint with the session key and handed to Prescription1Adapter. The page
 * field is shared by the refresh listener, the scroll listener, onResume and the response handler:
 * page 0 replaces the adapter's rows and any later page is appended to them. Every resume and
 * every swipe starts over from page 0.
 */
package com.mm.txh.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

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

public class Prescription1 extends BaseActivity {
    private SwipeRefreshLayout swiperefresh;
    private RecyclerView recycler;
    private Prescription1Adapter adapters;
    /**
     * Page size sent to the server, also used to tell whether the last page came back full.
     */
    private int limit = 10;
    /**
     * Zero-based index of the page most recently requested.
     */
    private int page = 0;

    @Override
    public int setContentViews() {
        return R.layout.prescription1;
    }

    @Override
    public void onCreate() {
        setTitles("电子处方");
        setBack();
        recycler = findViewById(R.id.recycler);
        adapters = new Prescription1Adapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(linearLayoutManager);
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
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only once scrolling stops with the last row on screen, as tracked by
                // onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapters.getItemCount()) {
                    // Only a full last page leads to another request; the second test allows for
                    // the adapter's extra header row. With page 0 and ten rows the count is 10, or
                    // 11 with a header, so either test matches 10 and page 1 is requested; seven
                    // rows give 7 or 8 and nothing more is loaded.
                    if (((page + 1) * limit == adapters.getItemCount()) || (adapters.getItemCount() - 1 == (page + 1) * limit)) {
                        page += 1;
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
        Button testclick = findViewById(R.id.testclick);
        testclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Prescription1.this, Prescribing1.class);
                startActivity(intent);
            }
        });
    }

    private void getDatalist() {
        Map<String, Object> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        map.put("limit", limit);
        map.put("page", page);
        qxHttpUtils.build().post(map, "/App_Prescript/DocterPrescriptLists", new qxonSucceed(this) {
            @Override
            public void onSuccess(JSONObject jso, int code, String data) {
                // Data strings of four characters or fewer count as no rows; an empty array [] is
                // two characters long.
                if (data.length() > 4) {
                    JSONArray jsonArray = JSONArray.parseArray(data);
                    if (page != 0) {
                        // getData returns the adapter's own array, so appending to it adds rows in
                        // place before the redraw below.
                        adapters.getData().addAll(jsonArray);
                    } else {
                        adapters.setData(jsonArray);
                    }
                    adapters.notifyDataSetChanged();
                } else {
                    qxToast.show(getThis(), "暂无更多数据");
                }

                // Cleared on both branches so the spinner started by onResume or by a swipe stops.
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception error, int id) {
                // A failed next page is asked for again on the next scroll to the end.
                if (page > 0) {
                    page -= 1;
                }
                swiperefresh.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the application's flag reads 1 this screen is finished.
        if (qxApplication.getPresription1s() == 1) {
            finish();
        }
        // The spinner is shown by hand here because this load does not come from a swipe.
        swiperefresh.setRefreshing(true);
        page = 0;
        getDatalist();
    }
}
