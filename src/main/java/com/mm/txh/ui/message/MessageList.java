/*
 * Shows the list of conversations from /App_Member/Lists in pages of ten, with pull-to-refresh and
 * loading of the next page at the end of the list. A live-message notification from the
 * application, the refresh gesture and each onResume all reset to page 0 and reload. myHandler
 * does the reload for notifications, so the list changes on the handler's looper thread. The
 * notification callback is registered in onCreateView and cleared in onDestroyView.
 */
package com.mm.txh.ui.message;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.message.adapter.MsgAdapter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * ui列表
 */

public class MessageList extends Fragment {
    private RecyclerView msg_recyclerview;
    private MsgAdapter adapters;
    /**
     * Ten items per request; page is zero-based and sent as-is.
     */
    private int limit = 10;
    private int page = 0;
    private SwipeRefreshLayout swiperefresh;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message, container, false);


        msg_recyclerview = (RecyclerView) view.findViewById(R.id.msg_recyclerview);
        adapters = new MsgAdapter(getActivity());
        msg_recyclerview.setAdapter(adapters);
        LinearLayoutManager linerLayout = new LinearLayoutManager(getActivity());
        msg_recyclerview.setLayoutManager(linerLayout);
        swiperefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
        swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always starts again from page 0, so the reply replaces the list.
                page = 0;
                getDatalist();
            }
        });
        msg_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is requested only when scrolling stops with the last item visible
                // and the count fills every page so far. For example, 10 items on page 0 fetch
                // page 1; 7 items, or 15 after page 1, stop paging.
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
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });

        ((qxApplication) getActivity().getApplication()).setMgsListUi(new qxApplication.w_Updata_MsgListUI() {
            @Override
            public void up_ui(JSONObject obj) {
                Log.e("列表消息","------------------");
                Message msg = Message.obtain();
                msg.arg1 = 1;
                myHandler.sendMessage(msg);
            }
        });
        return view;
    }

    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.arg1 == 1){
                // Shows the spinner, then reloads from page 0; onSuccess or onError turns it off.
                swiperefresh.setRefreshing(true);
                page = 0;
                getDatalist();
            }
        }
    };

    private void getDatalist() {
        // Without a session key no request is made.
        if (qxApplication.getSession_key() == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("session_key", qxApplication.getSession_key());
        params.put("limit", limit);
        params.put("page", page);
        // Captured because page can change before the reply arrives, for example when a refresh
        // resets it to 0.
        final int thispage = page;
        qxHttpUtils.build().post(params, "/App_Member/Lists", new qxonSucceed(getActivity()) {
            @Override
            public void onSuccess(JSONObject json, int statuds, String body) {
                // Bodies of four characters or fewer count as empty. An empty body clears the list
                // only when reloading page 0. The page is the one this request asked for.
                if (body.length() > 4) {
                    JSONArray array = JSONArray.parseArray(body);
                    if (thispage != 0) {
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                } else {
                    if (thispage == 0) {
                        adapters.setData(new JSONArray());
                    }
                }
                // The list is redrawn and the spinner stopped after every successful reply,
                // including empty ones.
                adapters.notifyDataSetChanged();
                swiperefresh.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Exception e, int errcode) {
                Log.i("", "");
                // On error the list and page stay as they were; only the spinner stops.
                swiperefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page with the spinner showing.
        swiperefresh.setRefreshing(true);
        page = 0;
        getDatalist();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((qxApplication) getActivity().getApplication()).setMgsListUi(null);
    }
}
