/*
 * Binds each fastjson JSONObject of a JSONArray to one row with a circle-cropped avatar, name,
 * category and handling state, and opens the details screen on tap. ApplyFor owns the loading and
 * hands rows in through setData or appends them through getData.
 */
package com.mm.txh.ui.home;

import android.app.Activity;
import android.content.Intent;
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
import com.bumptech.glide.request.RequestOptions;
import com.mm.txh.R;

/**
 * Rows of ApplyFor. Tapping a row opens ApplyForDetails with the row itself as applyfor_info; the
 * JSONObject is a Map, so it arrives there as the HashMap the details screen casts to.
 */
public class ApplyForAdapter extends RecyclerView.Adapter<ApplyForAdapter.ViewHolder> {
    /**
     * Null until setData gets a non-null array; getItemCount returns 0 meanwhile.
     */
    private JSONArray list;
    private Activity activity;

    public ApplyForAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(JSONArray list) {
        // A null array is ignored, so the rows already shown stay.
        if (list != null) {
            this.list = list;
        }
    }

    public JSONArray getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.apply_for_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final so the click listener can pass this same row on.
        final JSONObject jo = list.getJSONObject(position);
        Glide.with(activity).load(jo.getString("avatar")).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(holder.avatar);
        holder.name.setText(jo.getString("truename"));
        // As in ApplyForDetails: "1" is a self-purchase, anything else a meal shown by its name.
        if ("1".equals(jo.getString("apply_category"))) {
            holder.type.setText("自主购药");
        } else {
            holder.type.setText(jo.getString("meal_name"));
        }
        // Only "0", "1" and "2" set a state label here.
        switch (jo.getString("apply_dispose")) {
            case "0":
                holder.state.setText("待处理");
                break;
            case "1":
                holder.state.setText("已开方");
                break;
            case "2":
                holder.state.setText("已取消");
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, ApplyForDetails.class);
                intent.putExtra("applyfor_info", jo);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Holds the four views looked up once per inflated row, so binding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, type, state;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            name = view.findViewById(R.id.name);
            type = view.findViewById(R.id.type);
            state = view.findViewById(R.id.state);
        }
    }
}
