/*
 * Shows reported events in a RecyclerView, one row per object in a JSONArray. Each row shows
 * risk_id, risk_at and dispose_state, with the state mapped to a label and a color. Tapping a row
 * opens UpListsDetails with that row's object under the extra "upinfo". setData does not notify
 * the adapter, so callers must do so after changing the data.
 */
package com.mm.txh.ui.my.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ColorUtils;
import com.mm.txh.R;
import com.mm.txh.base.qxClick;
import com.mm.txh.ui.my.UpListsDetails;

public class UpListsAdapter extends RecyclerView.Adapter<UpListsAdapter.ViewHolder> {
    /**
     * Null until setData first gets a non-null array. Until then getItemCount reports 0, so no row
     * is bound.
     */
    private JSONArray list;
    private Activity activity;

    public UpListsAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(JSONArray list) {
        // A null argument keeps the previous list, so this method can never clear the data.
        if (list != null) {
            this.list = list;
        }
    }

    public JSONArray getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // Only the size is read, so an empty array shows no rows, the same as no data.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.uplists_item, parent, false);
        UpListsAdapter.ViewHolder viewHolder = new UpListsAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each position maps directly to the array index, so the count and the binding stay in
        // step with the same array.
        JSONObject jsonObject = list.getJSONObject(position);
        holder.name.setText("事件编号：" + jsonObject.getString("risk_id"));
        holder.brief.setText("上报时间：" + jsonObject.getString("risk_at"));
        // States "0", "1" and "2" map to unprocessed, in progress and done, each with its own
        // color. Any other value leaves the label empty and the color as the recycled row last had
        // it.
        String state = "";
        if (jsonObject.getString("dispose_state").equals("0")) {
            state = "未处理";
            holder.state_text.setTextColor(ColorUtils.getColor(R.color.CF21C31));
        } else if (jsonObject.getString("dispose_state").equals("1")) {
            state = "处理中";
            holder.state_text.setTextColor(ColorUtils.getColor(R.color.C989898));
        } else if (jsonObject.getString("dispose_state").equals("2")) {
            state = "已处理";
            holder.state_text.setTextColor(ColorUtils.getColor(R.color.C5AC3D9));
        }
        holder.state_text.setText(state);
        // Rebinding replaces the listener, so a recycled row opens the object now at its position.
        holder.detailslayout.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View view, Object data) {
                Intent intent = new Intent(activity, UpListsDetails.class);
                // The fastjson object goes in as a Serializable extra under the key "upinfo",
                // which the details screen reads.
                intent.putExtra("upinfo", jsonObject);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, brief, state_text;
        RelativeLayout detailslayout;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            brief = view.findViewById(R.id.brief);
            detailslayout = view.findViewById(R.id.detailslayout);
            state_text = view.findViewById(R.id.state_text);
        }
    }
}
