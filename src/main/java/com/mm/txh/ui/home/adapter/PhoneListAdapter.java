/*
 * Renders patient rows from a JSON array: a circle-cropped avatar loaded through Glide, the name
 * and time with fixed prefixes, and a status label. The label is chosen first from treat_status,
 * then overridden by refund_status. A tap forwards the row's object to the qxClick listener set
 * through setListener. setData replaces the array only when given a non-null one, and getData
 * returns that same array.
 */
package com.mm.txh.ui.home.adapter;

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
import com.blankj.utilcode.util.ColorUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.mm.txh.R;
import com.mm.txh.base.qxClick;

/**
 * Binds patient rows and passes taps on to the listener given by setListener.
 */
public class PhoneListAdapter extends RecyclerView.Adapter<PhoneListAdapter.ViewHolder> {
    /**
     * Passed to Glide.with, which ties each image load to this activity's lifecycle.
     */
    private Activity activity;

    public void setData(JSONArray list){
        if (list!=null){
            this.list=list;
        }

    }

    public void setListener(qxClick listener) {
        this.listener = listener;
    }
    private JSONArray list;
    /**
     * Returns the held array itself, or null if setData has never received a non-null list.
     */
    public JSONArray getData(){
        return list;
    }
    @Override
    public int getItemCount() {
        if (list!=null){
            return list.size();
        }else {
            return 0;
        }
    }






    public PhoneListAdapter(Activity activity) {
        this.activity=activity;
    }

    @NonNull
    @Override
    public PhoneListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //这里的holder的View就是Item布局的视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final @NonNull ViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is 0 until a list is set.
        JSONObject jsonObject=list.getJSONObject(position);
        // CircleCrop crops the avatar to a circle before it goes into so_image.
        Glide.with(activity)
                .load(jsonObject.getString("avatar"))
                .transform(new CircleCrop())
                .into(holder.so_image);

        // Each text is a fixed prefix plus the raw field; a missing field is appended by string
        // concatenation as the text null.
        holder.so_name.setText("患者姓名："+ jsonObject.getString("truename"));
        holder.so_time.setText("预约时间："+jsonObject.getString("physical_status_text"));
        jsonObject.getString("gender").equals("1");



        // Only treat_status 3, 4 and 5 set the label here; other rows show none.
        holder.status.setText("");
        // Each status key is read with getString and compared by calling equals on the result, so
        // every row needs treat_status and refund_status present.
        if(jsonObject.getString("treat_status").equals("3")){
            holder.status.setText("查看详情");
            holder.status.setTextColor(ColorUtils.getColor(R.color.C17BAC2));
        }else  if(jsonObject.getString("treat_status").equals("4")){//     已完成
            holder.status.setText("已完成");
            holder.status.setTextColor(ColorUtils.getColor(R.color.C737373));

        }else  if(jsonObject.getString("treat_status").equals("5")){//     已关闭
            holder.status.setText("已关闭");
            holder.status.setTextColor(ColorUtils.getColor(R.color.C737373));

        }

        // Runs after the treat_status branch and overwrites its text and colour: for example,
        // treat_status 4 with refund_status 2 ends as 退款完成 in C737373.
        if(jsonObject.getString("refund_status").equals("1")){//   申请退款中
            holder.status.setText("申请退款中");
            holder.status.setTextColor(ColorUtils.getColor(R.color.C737373));
        }else  if(jsonObject.getString("refund_status").equals("2")){//     退款完成
            holder.status.setText("退款完成");
            holder.status.setTextColor(ColorUtils.getColor(R.color.C737373));

        }


        // The row's object goes to the qxClick constructor, and the value onClick receives is
        // forwarded to listener unchanged; listener is called without a null check.
        holder.itemView.setOnClickListener(new qxClick<JSONObject>(jsonObject) {
            @Override
            public void onClick(View v, JSONObject value) {
                listener.onClick(v,value);
            }
        });
    }




    //在ViewHolder中初始化布局
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView so_image;
        TextView so_name,status,so_time;

        /**
         * Looks up the four views once per holder so each bind only sets their contents.
         */
        public ViewHolder(View view) {
            super(view);
            so_image = view.findViewById(R.id.so_image);
            so_name = view.findViewById(R.id.so_name);
            status = view.findViewById(R.id.status);
            so_time = view.findViewById(R.id.so_time);
        }
    }


    /**
     * Set through setListener; it must be set before a row is tapped.
     */
    private qxClick listener;
}
