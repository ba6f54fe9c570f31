/*
 * Binds consultation entries, a fastjson array of objects, to rows with avatar, type, patient
 * name, payment time, gender and age, and starts a video call when a row is tapped. The
 * constructor reads the cached Doctorinfo and requests a signature from GenSig, storing the reply
 * text in userSig. The click handler needs both userSig and doctorinfo: it passes the doctor's
 * room and ID, the signature and the row's object to RTCActivity, and shows a toast instead when
 * either is missing. The owning activity supplies rows with setData and appends to getData.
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
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.video.RTCActivity;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class WaitListAdapter extends RecyclerView.Adapter<WaitListAdapter.ViewHolder>{
    private JSONArray list;

    private Activity activity;

    /**
     * Stays null until GenSig succeeds; the error callback does nothing, so after a failed request
     * every row tap shows the missing-userSig toast.
     */
    private String userSig;
    /**
     * Read once from ACache under the key Doctorinfo; null when nothing is cached, which also
     * blocks starting a call.
     */
    private Doctorinfo doctorinfo ;

    public WaitListAdapter(Activity activity){
        this.activity = activity;
        Map<String,Object> map = new HashMap<>();
        map.put("session_key",qxApplication.getSession_key());
        doctorinfo = (Doctorinfo) ACache.get(activity).getAsObject("Doctorinfo");
        // Without cached doctor data the request is still sent, just with no userID, and a toast
        // asks the user to sign in again.
        if(doctorinfo != null) {
            map.put("userID", doctorinfo.getDoctor_id());
        }else{
            qxToast.show(activity,"ID缺失，请重新登录");
        }
        qxHttpUtils.build().post(map, "/App_Prescript/GenSig", new qxonSucceed(activity) {
            @Override
            public void onSuccess(JSONObject object, int code, String response) {
                // The whole response body is kept as the signature.
                userSig = response;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }
    public void setData(JSONArray list) {
        if(list != null) {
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
        }
        return 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wait_list_item,parent,false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject jo = list.getJSONObject(position);
        Glide.with(activity).load(jo.getString("avatar")).into(holder.so_image);
        // Only treat_type "videolive" is labelled as a video consultation; every other value gets
        // the plain label.
        if(jo.getString("treat_type").equals("videolive")) {
            holder.so_type.setText("视频问诊");
        }else{
            holder.so_type.setText("问诊");
        }
        holder.so_name.setText("患者姓名："+ jo.getString("truename"));
        holder.so_time.setText(jo.getString("pay_at"));
        String sex;
        // A gender of "1" shows 男; anything else shows 女.
        if (jo.getString("gender").equals("1")){
            sex = "男";
        }else{
            sex = "女";
        }
        holder.so_age.setText("  "+sex + "  "+jo.getString("age") + "岁");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A tap before GenSig has succeeded, or with no cached Doctorinfo, gets the toast
                // instead of a call.
                if(userSig != null && doctorinfo != null) {
                    Intent intent = new Intent(activity, RTCActivity.class);
                    intent.putExtra("roomId", doctorinfo.getRoom());
                    intent.putExtra("userId", doctorinfo.getDoctor_id());
                    intent.putExtra("userSig", userSig);
                    // TRTC SDKAppID
                    intent.putExtra("sdkAppId", 0);
                    // Passes the whole row object captured at bind time, under the key Hinfo.
                    intent.putExtra("Hinfo", jo);
                    activity.startActivity(intent);
                }else{
                    qxToast.show(activity,"userSig缺失，请稍后再试");
                }

            }
        });

    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView so_name,so_age,so_time,so_type;

        ImageView so_image;

        public ViewHolder(View view){
            super(view);
            so_image = view.findViewById(R.id.so_image);
            so_name = view.findViewById(R.id.so_name);
            so_age = view.findViewById(R.id.so_age);
            so_time = view.findViewById(R.id.so_time);
            so_type = view.findViewById(R.id.so_type);
        }
    }

}
