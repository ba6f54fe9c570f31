package com.mm.txh.ui.message.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.mm.txh.R;
import com.mm.txh.base.BaseRecyclerAdapter;
import com.mm.txh.ui.message.MessageDetails;

/**
 * Conversation list backed by a fastjson JSONArray: one row per patient, with the last message.
 * Tapping a row opens MessageDetails with the patient's uuid and the row's own "start".
 */
public class MsgAdapter extends BaseRecyclerAdapter {
    private JSONArray list;

    /**
     * A null list is ignored, so the previous rows stay shown.
     */
    public void setData(JSONArray list) {
        if (list != null) {
            this.list = list;
        }
    }

    public JSONArray getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public MsgAdapter(Activity activity) {
        super(activity);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView content;
        TextView time;

        public ViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.avatar);
            nickname = view.findViewById(R.id.nickname);
            content = view.findViewById(R.id.content);
            time = view.findViewById(R.id.time);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(getLayoutView(R.layout.msg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final JSONObject jb = list.getJSONObject(position);
        Glide.with(getActivitys()).load(jb.getString("avatar"))
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(viewHolder.avatar);
        viewHolder.nickname.setText(jb.getString("nickname"));
        // An image message has no text, so it is shown as a label.
        if ("image".equals(jb.getString("msg_type"))) {
            viewHolder.content.setText("[图片]");
        } else {
            viewHolder.content.setText(jb.getString("msg_content"));
        }
        // msg_at is in seconds.
        viewHolder.time.setText(TimeUtils.millis2String(jb.getLongValue("msg_at") * 1000, "MM-dd HH:mm"));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivitys(), MessageDetails.class);
                intent.putExtra("to_uuid", jb.getString("uuid"));
                // "1" while the chat is open, "0" once it has ended.
                intent.putExtra("start", jb.getString("start"));
                getActivitys().startActivity(intent);
            }
        });
    }
}
