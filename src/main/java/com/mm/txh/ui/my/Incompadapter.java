/*
 * Lists consultation records, one incomplete_item row per IncompleteBean. onBindViewHolder turns
 * the bean's codes into Chinese labels for consultation type, order status and gender, then fills
 * time, name, age, fee and the avatar through Glide. The list is shared with IncompleteRecords,
 * which replaces it through setData for the first page and appends later pages into the list
 * returned by getData before notifying the adapter.
 */
package com.mm.txh.ui.my;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.ui.my.bean.IncompleteBean;

import java.util.List;

public class Incompadapter extends RecyclerView.Adapter<Incompadapter.ViewHolder> {

    private Activity activity;
    /**
     * Null until setData gets a non-null list; getItemCount returns 0 meanwhile.
     */
    private List<IncompleteBean> list;

    public Incompadapter(Activity activity) {
        this.activity = activity;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView time,type,status,username,ages,treat_fee;
        ImageView userimg;

        public ViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            type = view.findViewById(R.id.type);
            status = view.findViewById(R.id.status);
            username = view.findViewById(R.id.username);
            ages = view.findViewById(R.id.ages);
            treat_fee = view.findViewById(R.id.treat_fee);
            userimg = view.findViewById(R.id.userimg);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incomplete_item, parent, false);
        Incompadapter.ViewHolder holder = new Incompadapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IncompleteBean incompleteBean = list.get(position);
        holder.time.setText(incompleteBean.getPay_at());
        //videolive：视频咨询    其余：图文咨询
        String type="";
        // Any treat_type other than "videolive" is shown as a picture-and-text consultation.
        if (incompleteBean.getTreat_type().equals("videolive")){
            type="视频咨询";
        }else {
            type="图文咨询";
        }
        //0：待支付 1：待发货 2：待收货 3：待评价 4：交易完成 5：交易关闭
        holder.type.setText(type);
        // Status codes outside "0" to "5" match no case and leave the label empty.
        String status="";
        switch (incompleteBean.getTreat_status()){
            case "0":
                status="待支付";
                break;
            case "1":
                status="待发货";
                break;
            case "2":
                status="待收货";
                break;
            case "3":
                status="待评价";
                break;
            case "4":
                status="交易完成";
                break;
            case "5":
                status="交易关闭";
                break;
        }
        holder.status.setText(status);
        holder.username.setText(incompleteBean.getTruename());
        String age = incompleteBean.getAge();
        String sex="";
        String gender = incompleteBean.getGender();
        // Any gender value other than "1" is shown as female.
        if (gender.equals("1")){//1：男  其余：女
            sex="男 ";
        }else {
            sex="女 ";
        }
        // Example: gender "1" and age "30" give "男 30岁".
        holder.ages.setText(sex+age+"岁");
        // The fee string is shown as received, prefixed with "¥ ".
        holder.treat_fee.setText("¥ "+incompleteBean.getTreat_fee());

        // Loading into the ImageView lets Glide cancel the recycled row's earlier avatar request.
        Glide.with(activity).load(incompleteBean.getAvatar()).into(holder.userimg);
    }

    public void setData(List<IncompleteBean> list) {
        if (list!=null) {
            this.list=list;
        }
    }

    /**
     * Returns the live list, so additions to it show after notifyDataSetChanged.
     */
    public List<IncompleteBean> getData() {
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

}
