/*
 * Renders each appointment object from a JSONArray as a row with a circular avatar, name, gender
 * and age, date and half-day. Row clicks are forwarded to a listener set by the owning screen. The
 * array is held by reference: setData swaps it and getData exposes it for in-place appends, and
 * the owner calls notifyDataSetChanged after either.
 */
package com.mm.txh.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.mm.txh.R;
import com.mm.txh.base.qxClick;

public class YuyueGlListAdapter extends RecyclerView.Adapter<YuyueGlListAdapter.ViewHolder> {
    private JSONArray list;
    private Activity activity;

    public YuyueGlListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Null is ignored, so once data is set the list can only be replaced, not cleared to null;
     * passing an empty array is how the list is emptied.
     */
    public void setData(JSONArray list) {
        if (list != null) {
            this.list = list;
        }
    }
    private qxClick listener;
    public void setListener(qxClick listener) {
        this.listener = listener;
    }
    public JSONArray getData() {
        return this.list;
    }
    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yuyuegl_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject jsonObject = list.getJSONObject(position);
        Glide.with(activity)
                .load(jsonObject.getString("avatar"))
                .transform(new CircleCrop())
                .into(holder.so_image);

        holder.so_name.setText("患者姓名：" + jsonObject.getString("truename"));

        // A time_stage of "1" shows the morning label and any other value the afternoon label;
        // gender below uses the same "1" test to choose between the two sex labels.
        String time_stage = jsonObject.getString("time_stage").equals("1") ? "上午" : "下午";
        holder.so_time.setText("预约时间："+jsonObject.getString("appointment_at")+"  "+time_stage);

        String sex = jsonObject.getString("gender").equals("1") ? "男" : "女";
        holder.so_age.setText("  "+sex+"  "+jsonObject.getString("age")+"岁");

        // Each bind attaches a new click handler built with this row's object, and it forwards the
        // JSONObject it receives to the listener from setListener, which must be set before rows
        // are clicked.
        holder.itemView.setOnClickListener(new qxClick<JSONObject>(jsonObject){
            @Override
            public void onClick(View v, JSONObject jsonObject) {
                listener.onClick(v,jsonObject);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView so_image;
        TextView so_name;
        TextView so_age;
        TextView so_time;

        public ViewHolder(View view) {
            super(view);

            so_image = view.findViewById(R.id.so_image);
            so_name = view.findViewById(R.id.so_name);
            so_age = view.findViewById(R.id.so_age);
            so_time = view.findViewById(R.id.so_time);
        }
    }
}
