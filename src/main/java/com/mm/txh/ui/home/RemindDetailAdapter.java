/*
 * Binds a patient's records, held as a fastjson array of objects, to rows showing name and
 * department, result, time and avatar; tapping a row opens Prescription3 with that record's
 * prescript_id. The owning activity fills it with setData for a first page and appends later pages
 * straight into the array returned by getData, then calls notifyDataSetChanged.
 */
package com.mm.txh.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.mm.txh.R;

public class RemindDetailAdapter extends RecyclerView.Adapter<RemindDetailAdapter.ViewHolder>{
    private JSONArray list;

    private Activity activity;

    public RemindDetailAdapter(Activity activity){
        this.activity = activity;
    }

    /**
     * A null argument is ignored, so the previous rows stay in place.
     */
    public void setData(JSONArray list) {
        if(list != null) {
            this.list = list;
        }
    }

    /**
     * Returns the array the adapter holds, so appending to it changes the rows shown after the
     * next notifyDataSetChanged.
     */
    public JSONArray getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // Zero rows while no array has been set.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminddetail_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject jo = list.getJSONObject(position);

        holder.jieshao.setText(jo.getString("truename")+"/"+jo.getString("department_name"));
        holder.jieguo.setText(jo.getString("prescript_result"));
        holder.time.setText(jo.getString("prescript_at"));
        Glide.with(activity).load(jo.getString("avatar")).into(holder.image);

        // A fresh listener is set on every bind so a recycled row opens the record it now shows
        // rather than an earlier one.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity,Prescription3.class);
                intent.putExtra("prescript_id",jo.getString("prescript_id"));
                activity.startActivity(intent);
            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView jieshao,jieguo,time;

        RelativeLayout item_layout;

        ImageView image;

        public ViewHolder(View view){
            super(view);
            item_layout = view.findViewById(R.id.item_layout);
            image = view.findViewById(R.id.image);
            jieshao = view.findViewById(R.id.jieshao);
            jieguo = view.findViewById(R.id.jieguo);
            time = view.findViewById(R.id.time);
        }
    }

}
