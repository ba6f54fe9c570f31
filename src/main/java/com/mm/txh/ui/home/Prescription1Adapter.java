/*
 * Feeds the prescription list with two row types: a header at position 0, present only when an
 * ACache entry under HuanZhe exists, showing that cached person's avatar and name and opening
 * Prescribing1 on tap; and prescription rows from the JSON array, each opening Prescription3 with
 * its prescript_id. getItemCount, getItemViewType and onBindViewHolder each read the cache again,
 * and a header shifts every prescription row down by one. Prescription1 appends later pages to the
 * array returned by getData.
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
import com.mm.txh.R;
import com.mm.txh.utils.ACache;

public class Prescription1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private JSONArray list;

    public Prescription1Adapter(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 1 gets the header layout; every other type value gets a prescription row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescription1_item1, parent, false);
            return new ViewHolder1(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescription1_item2, parent, false);
            return new ViewHolder2(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            // If the cached object is gone by bind time, the header keeps its inflated look, with
            // no image, name or listener set.
            JSONObject person = (JSONObject) ACache.get(activity).getAsObject("HuanZhe");
            if (person != null) {
                ViewHolder1 vh1 = (ViewHolder1) holder;
                Glide.with(activity).load(person.getString("uuid_avatar")).into(vh1.image);
                vh1.name.setText(person.getString("truename"));
                vh1.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, Prescribing1.class);
                        activity.startActivity(intent);
                    }
                });
            }
        } else {
            JSONObject person = (JSONObject) ACache.get(activity).getAsObject("HuanZhe");
            JSONObject jo;
            // With a header at position 0, rows sit one ahead of their array index: position 3
            // reads list index 2.
            if (person != null) {
                jo = list.getJSONObject(position - 1);
            } else {
                jo = list.getJSONObject(position);
            }
            // Final copy so the listener opens the prescription bound here.
            final JSONObject jso = jo;
            ViewHolder2 vh2 = (ViewHolder2) holder;
            vh2.pid.setText("ID:" + jo.getString("prescript_id"));
            // Only status strings 0, 1 and 2 set a label; any other value leaves whatever text the
            // recycled holder last showed.
            switch (jo.getString("pay_status")) {
                case "0":
                    vh2.zhuangtai.setText("未支付");
                    break;
                case "1":
                    vh2.zhuangtai.setText("已支付");
                    break;
                case "2":
                    vh2.zhuangtai.setText("关闭交易");
                    break;
            }
            // Gender "1" selects one label; every other value falls to the default.
            String s = "女";
            if (jo.getString("gender").equals("1")) {
                s = "男";
            }
            // Name, gender label and age are joined by two spaces, followed by the age suffix.
            vh2.nameage.setText(jo.getString("truename") + "  " + s + "  " + jo.getString("age") + "岁");
            vh2.jieguo.setText(jo.getString("prescript_result"));
            vh2.time.setText(jo.getString("prescript_at"));
            vh2.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, Prescription3.class);
                    // Prescription3 reads this extra in onCreate and loads the detail with it.
                    intent.putExtra("prescript_id", jso.getString("prescript_id"));
                    activity.startActivity(intent);
                }
            });
            Glide.with(activity).load(jo.getString("uuid_avatar")).into(vh2.image);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Type 1 needs both a cached person and position 0, matching the extra row counted in
        // getItemCount.
        if (ACache.get(activity).getAsObject("HuanZhe") != null && position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setData(JSONArray list) {
        if (list != null) {
            this.list = list;
        }
    }

    /**
     * Returns the held array itself, so a caller's additions appear here once it notifies the
     * adapter.
     */
    public JSONArray getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // Stays 0 until setData is called, so a cached person alone shows no header; with ten rows
        // and a cached person the count is 11.
        if (list != null) {
            int headerRows = 0;
            if (ACache.get(activity).getAsObject("HuanZhe") != null) {
                headerRows = 1;
            }
            return list.size() + headerRows;
        }
        return 0;
    }

    static class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        public ViewHolder1(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
        }
    }

    static class ViewHolder2 extends RecyclerView.ViewHolder {
        ImageView image;
        TextView pid;
        TextView zhuangtai;
        TextView nameage;
        TextView jieguo;
        TextView time;

        public ViewHolder2(View itemView) {
            super(itemView);
            pid = itemView.findViewById(R.id.pid);
            zhuangtai = itemView.findViewById(R.id.zhuangtai);
            image = itemView.findViewById(R.id.image);
            nameage = itemView.findViewById(R.id.nameage);
            jieguo = itemView.findViewById(R.id.jieguo);
            time = itemView.findViewById(R.id.time);
        }
    }
}
