/*
 * Binds Comment objects into comment_item rows for a RecyclerView; the host passes the list in
 * with setData and can read it back with getData. Each row copies three of the Comment's getters
 * into text views as they are, so comment_at appears exactly as stored.
 */
package com.mm.txh.ui.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;
import com.mm.txh.ui.my.bean.Comment;

import java.util.List;

/**
 * Rows of patient reviews, one per Comment: the patient's name, the review and its time.
 */
public class MyPJadapter extends RecyclerView.Adapter<MyPJadapter.ViewHolder> {

    private List<Comment> list;

    public MyPJadapter(Activity activity) {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, content, time;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            content = view.findViewById(R.id.content);
            time = view.findViewById(R.id.time);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Comment comment = list.get(position);
        holder.name.setText(comment.getTruename());
        holder.content.setText(comment.getContent());
        holder.time.setText(comment.getComment_at());
    }

    /**
     * A null list is ignored so the old rows stay; no change is signalled, so the caller notifies
     * the adapter after setting rows.
     */
    public void setData(List<Comment> list) {
        if (list != null) {
            this.list = list;
        }
    }

    public List<Comment> getData() {
        return list;
    }

    @Override
    public int getItemCount() {
        // Returns zero until the first non-null setData, which keeps onBindViewHolder from reading
        // a null list.
        return list != null ? list.size() : 0;
    }
}
