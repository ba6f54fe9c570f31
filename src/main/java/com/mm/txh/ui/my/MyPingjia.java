/*
 * Lists the doctor's reviews from /App_Doctor/CommentList ten at a time, with pull-to-refresh and
 * loading of further pages on scroll. page holds the last page asked for. Refresh resets it to 0
 * and replaces the list, while scrolling to the end of a full last page raises it and appends. The
 * doctor id comes from the cached Doctorinfo written by the profile screens.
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
import com.mm.txh.ui.my.bean.Comment;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MyPingjia extends BaseActivity {
	private RecyclerView pj_recycler;
	private MyPJadapter adapter;
	private SwipeRefreshLayout swiperefresh;
	/**
	 * limit is the page size sent to the server, and also the size used to tell whether the last
	 * page came back full.
	 */
	private int limit = 10, page = 0;

	@Override
	public void onCreate() {
		setTitles("我的评价");
		setBack();
		pj_recycler = findViewById(R.id.pj_recycler);
		adapter = new MyPJadapter(this);
		pj_recycler.setAdapter(adapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		pj_recycler.setLayoutManager(linearLayoutManager);

		swiperefresh = findViewById(R.id.swiperefresh);
		swiperefresh.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN);
		getDatalist();
		swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 0;
				getDatalist();
			}
		});
		pj_recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Updated on every scroll, so the idle check sees the final position.
			int lastVisibleItem;

			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					if (lastVisibleItem + 1 == adapter.getItemCount()) {
						// More is asked for only when the item count fills every page so far. With
						// limit 10 and page 0, 10 items request page 1, while 7 items mean the end
						// was reached and nothing is sent.
						if (adapter.getItemCount() == (page + 1) * limit) {
							page++;
							getDatalist();
						}
					}
				}

			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// 获取最后一个可见view的位置
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();

			}
		});
	}

	private void getDatalist() {
		Map<String, Object> map = new HashMap<>();
		// The page asked for, so its reply is placed by it even if page has changed since.
		final int nowpage = page;
		Doctorinfo doctorinfo = (Doctorinfo) ACache.get(this).getAsObject("Doctorinfo");
		if (doctorinfo != null) {
			String doctor_id = doctorinfo.getDoctor_id();
			map.put("session_key", qxApplication.getSession_key());
			map.put("doctor_id", doctor_id);
			map.put("limit", limit);
			map.put("page", page);
		}
		qxHttpUtils.build().post(map, "/App_Doctor/CommentList", new qxonSucceed(this) {
			@Override
			public void onSuccess(JSONObject datas, int code, String msg) {
				if (msg.length() > 4) {
					List<Comment> commentList = JSONArray.parseArray(msg, Comment.class);
					// Page 0 replaces the list, so a refresh drops old entries; later pages are
					// appended.
					if (nowpage != 0) {
						adapter.getData().addAll(commentList);
					} else {
						adapter.setData(commentList);
					}
					adapter.notifyDataSetChanged();
				} else {
					// A body of four characters or fewer means no rows: the toast says there is no
					// more data and the list stays as it was.
					qxToast.show(getThis(), "暂无更多数据");
				}
				swiperefresh.setRefreshing(false);
			}

			@Override
			public void onError(Call call, Exception e, int code) {
				// A failed next page is asked for again on the next scroll to the end.
				if (page != 0) {
					page--;
				}
				swiperefresh.setRefreshing(false);
			}
		});
	}

	@Override
	public int setContentViews() {
		return R.layout.my_pinjia;
	}
}
