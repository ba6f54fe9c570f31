/*
 * Shows RemindPersonBean entries, each with avatar, name, gender, age and reminder status, and
 * opens RemindDetail for the tapped entry. The list arrives through setData after construction, so
 * the adapter reports zero items until then. onBindViewHolder turns bean fields into display text.
 * It also installs a click listener that carries the bound bean into an Intent started from the
 * stored Activity.
 */
package com.mm.txh.recyclerview;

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

import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.ui.home.RemindDetail;
import com.mm.txh.ui.home.bean.RemindPersonBean;

import java.util.List;

public class RemindPersonListAdapter extends RecyclerView.Adapter<RemindPersonListAdapter.ViewHolder> {

    private Activity activity;
    private List<RemindPersonBean> list;

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView PersonImage;

        TextView PersonMessage1;

        TextView PersonMessage2;

        TextView remind_age;

        TextView PersonMessage3;

        RelativeLayout relativeLayout;

        public ViewHolder(View view){
            super(view);
            PersonImage = (ImageView) view.findViewById(R.id.remind_person_image);
            PersonMessage1 = (TextView) view.findViewById(R.id.remind_person_message1);
            PersonMessage2 = (TextView) view.findViewById(R.id.remind_person_message2);
            remind_age = (TextView) view.findViewById(R.id.remind_age);
            PersonMessage3 = (TextView) view.findViewById(R.id.remind_person_message3);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.remind_person_list_detail);
        }
    }

    public RemindPersonListAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument is ignored and the previous list kept; the method only swaps the reference
     * and calls no notify method itself.
     */
    public void setData(List<RemindPersonBean> list) {
        if(list == null) return;
        this.list = list;
    }

    public List<RemindPersonBean> getData () {
        return list;
    }

    @Override
    public int getItemCount() {
        if (this.list != null) return this.list.size();
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.remind_person_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RemindPersonBean remindPersonBean = list.get(position);
        // Glide is tied to the Activity, so the image load follows that Activity's lifecycle.
        Glide.with(activity).load(remindPersonBean.getAvatar()).into(holder.PersonImage);
        holder.PersonMessage1.setText(remindPersonBean.getTruename());
        // Gender "1" shows 男 (male); any other value, including an empty string, shows 女 (female).
        String gender = remindPersonBean.getGender().equals("1") ? "男":"女";
        String remind;
        holder.PersonMessage2.setText(gender);
        holder.remind_age.setText(remindPersonBean.getAge() + "岁");
        // Only the exact string "0" counts as not yet reminded (未提醒); every other value shows 已提醒
        // (reminded) in the second color. Both branches set the color, so a recycled holder never
        // keeps the previous row's color.
        if (remindPersonBean.getIs_remind().equals("0")) {
            remind = "未提醒";
            holder.PersonMessage3.setTextColor(0xfffa2502);
        } else {
            remind = "已提醒";
            holder.PersonMessage3.setTextColor(0xff17bac2);
        }
        holder.PersonMessage3.setText(remind);

        // A new listener is set on each bind, replacing the one from the row this holder showed
        // before, so a tap always opens the bean now bound.
        holder.relativeLayout.setOnClickListener(new MyOnClickListener(remindPersonBean) {
            @Override
            public void onClick(View v, RemindPersonBean bean) {
                Intent intent = new Intent(activity, RemindDetail.class);
                intent.putExtra("RemindPersonBean", bean);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Captures the bean at construction and forwards each View.OnClickListener click, together
     * with that bean, to the two-argument onClick.
     */
    abstract class MyOnClickListener implements  View.OnClickListener {
        private RemindPersonBean bean;
        public MyOnClickListener(RemindPersonBean bean) {
            this.bean = bean;
        }
        @Override
        public void onClick(View v) {
            onClick(v, bean);
        }

        abstract void onClick(View v, RemindPersonBean bean);
    }

}
