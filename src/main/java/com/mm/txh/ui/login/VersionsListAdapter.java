/*
 * RecyclerView adapter that shows one row per server entry from a fastjson array, displaying its
 * hospital_name. It passes the tapped row's JSONObject to the listener given by setListener. The
 * login screen fills it with setData, sets the listener and calls notifyDataSetChanged itself
 * before showing the list.
 */
package com.mm.txh.ui.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.base.qxCListener;
import com.mm.txh.base.qxClick;

/**
 * 版本列表
 */
public class VersionsListAdapter extends RecyclerView.Adapter<VersionsListAdapter.ViewHolder>{
    private Activity activity;
    private JSONArray list;
    private qxCListener listener;

    public VersionsListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument is ignored, so the previous array stays; otherwise the given array reference
     * is stored as is.
     */
    public void setData(JSONArray list) {
        if (list != null) {
            this.list = list;
        }
    }

    public void setListener(qxCListener listener) {
        this.listener = listener;
    }

    public JSONArray getData() {
        return list;
    }

    /**
     * Stays 0 until setData receives a non-null array.
     */
    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public VersionsListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.versionslist_item, parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VersionsListAdapter.ViewHolder holder, int position) {
        JSONObject rows = list.getJSONObject(position);

        holder.hospital_name.setText(rows.getString("hospital_name"));

        // The row is given to qxClick and comes back as object in onClick; the listener must
        // already be set before any row is tapped.
        holder.itemView.setOnClickListener(new qxClick(rows) {
            @Override
            public void onClick(View v, Object object) {
                listener.onListener((JSONObject) object);
            }
        });
    }

    /**
     * Holds the hospital_name view so binding does not look it up again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView hospital_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            hospital_name = itemView.findViewById(R.id.hospital_name);
        }
    }

}
