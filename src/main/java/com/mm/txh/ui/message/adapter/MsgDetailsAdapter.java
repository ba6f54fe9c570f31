/*
 * Shows a chat conversation held in a fastjson JSONArray, one row per message object.
 * getItemViewType compares the cached Doctorinfo's doctor id with each message's "to_uuid" and
 * picks layout msgdetails_item2 (type 2, avatar from "avatar") or msgdetails_item1 (type 1, avatar
 * from "doctor_thumb"). onBindViewHolder then shows either the "msg_content" text or the
 * "attachment" image, loaded through a CustomTarget that sizes the image view to the picture,
 * scaled down to the row layout's width. Until setData receives a non-null array, getItemCount
 * returns 0 and no row is bound.
 */
package com.mm.txh.ui.message.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mm.txh.R;
import com.mm.txh.base.BaseRecyclerAdapter;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;

public class MsgDetailsAdapter extends BaseRecyclerAdapter {
    /**
     * Null until setData gets a non-null array; a later null is ignored, so the previous messages
     * stay.
     */
    private   JSONArray list;
    public void setData(JSONArray list) {
        if (list!=null) {
            this.list = list;
        }
    }
    /**
     * Returns the same array the adapter reads, so a caller that changes it must notify the
     * adapter afterwards.
     */
    public JSONArray getData() {
        return list;
    }

    @Override
    public int getItemCount() {

        if (list!=null) {
            return list.size();
        }else {
            return 0;
        }
    }

    public MsgDetailsAdapter(Activity activity) {
        super(activity);
    }



    /**
     * Views of msgdetails_item1; target keeps this holder's last image load so the next bind can
     * clear it before reusing the row.
     */
    static class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView userimage;
        ImageView msg_image;
        TextView text;
        RelativeLayout layout;
        /**
         * Null until an image message is first bound to this holder.
         */
        CustomTarget<Drawable> target;
        public ViewHolder1(View view) {
            super(view);
            userimage=view.findViewById(R.id.userimage);
            text=view.findViewById(R.id.text);
            msg_image=view.findViewById(R.id.msg_image);
            layout=view.findViewById(R.id.layout);
        }
    }


    static class ViewHolder2 extends RecyclerView.ViewHolder{
        ImageView bierenimage;
        TextView bierentext;
        ImageView bieren_msg_image;
        RelativeLayout bierenlayout;
        CustomTarget<Drawable> target;
        public ViewHolder2(View view){
            super(view);
            bierenimage=view.findViewById(R.id.bierenimage);
            bierentext=view.findViewById(R.id.bierentext);
            bieren_msg_image=view.findViewById(R.id.bieren_msg_image);
            bierenlayout=view.findViewById(R.id.bierenlayout);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only yields 1 or 2, so one of these branches always returns a holder.
        if (viewType == 1) {
                //医生 引用自己
                ViewHolder1 viewHolder1 = new ViewHolder1(getLayoutView(R.layout.msgdetails_item1));

                return viewHolder1;
            }else if(viewType ==2){
                //引用   病人
                ViewHolder2 viewHolder2 = new ViewHolder2(getLayoutView(R.layout.msgdetails_item2));

                return viewHolder2;
            }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again here from the cache so the cast below matches the holder
        // made in onCreateViewHolder.
        int viewType=getItemViewType(position);
        JSONObject jb=list.getJSONObject(position);
        if (viewType == 1) {
            ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            // Cancels this recycled holder's earlier image load, so it cannot land in this row.
            Glide.with(getActivitys()).clear(viewHolder1.target);
            // Loading into the ImageView itself lets Glide replace any earlier avatar request on
            // that view.
            Glide.with(getActivitys()).load(jb.getString("doctor_thumb"))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(viewHolder1.userimage);

            // Each branch sets the visibility of both views because a recycled row may last have
            // shown the other kind of message.
            if (jb.getString("msg_type").equals("text")){
                viewHolder1.msg_image.setVisibility(View.GONE);
                viewHolder1.text.setVisibility(View.VISIBLE);
                viewHolder1.text.setText(jb.getString("msg_content"));
            }else  if(jb.getString("msg_type").equals("image")){
                viewHolder1.msg_image.setVisibility(View.VISIBLE);
                viewHolder1.text.setVisibility(View.GONE);
                // Empties the recycled view so an old picture is not shown while the new one
                // loads.
                viewHolder1.msg_image.setImageDrawable(null);

                // Kept on the holder so the clear call at the top of the next bind cancels this
                // load.
                viewHolder1.target = Glide.with(getActivitys()).load(jb.getString("attachment"))
                        .fitCenter()
                        .into(new CustomTarget<Drawable>() {


                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                int width = resource.getIntrinsicWidth();
                                int height = resource.getIntrinsicHeight();

                                ViewGroup.LayoutParams lp = viewHolder1.layout.getLayoutParams();

                                Log.e("onResourceReady", "----" + width + "---//***//----" + lp.width);
                                // Compares with the width in the row layout's LayoutParams; the
                                // division is done in double because integer division would give 0
                                // for any wider picture. Example: picture 1200x800, layout width
                                // 600: height = 800 * (600 / 1200.0) = 400, width = 600.
                                if (width > lp.width) {
                                    //如果图片宽于布局  则按比例缩放

                                    height = (int) (height * (lp.width / (double) width));
                                    width = lp.width;
                                }
                                // The image view takes the picture's size, so a picture narrower
                                // than the layout keeps its own width and height.
                                ViewGroup.LayoutParams lo=  viewHolder1.msg_image.getLayoutParams();

                                lo.width = width;
                                lo.height = height;

                                viewHolder1.msg_image.setLayoutParams(lo);
                                viewHolder1.msg_image.setImageDrawable(resource);
                                Log.e("onResourceReady", "----" + width + "---//***//----" + lo.width);

                            }

                            // Nothing is reset here; the next image bind sets the drawable to null
                            // itself.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }

        }else if(viewType ==2){
                // Same steps as type 1, with the bieren views and the "avatar" field for the
                // portrait.
                ViewHolder2 viewHolder2 = (ViewHolder2) holder;
                Glide.with(getActivitys()).clear(viewHolder2.target);
                Glide.with(getActivitys()).load(jb.getString("avatar"))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(viewHolder2.bierenimage);



                if (jb.getString("msg_type").equals("text")){
                    viewHolder2.bieren_msg_image.setVisibility(View.GONE);
                    viewHolder2.bierentext.setVisibility(View.VISIBLE);
                    viewHolder2.bierentext.setText(jb.getString("msg_content"));
                }else  if(jb.getString("msg_type").equals("image")){
                    viewHolder2.bieren_msg_image.setVisibility(View.VISIBLE);
                    viewHolder2.bierentext.setVisibility(View.GONE);
                    viewHolder2.bieren_msg_image.setImageDrawable(null);

                    viewHolder2.target = Glide.with(getActivitys()).load(jb.getString("attachment"))
                            .fitCenter()
                            .into(new CustomTarget<Drawable>() {


                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    int width = resource.getIntrinsicWidth();
                                    int height = resource.getIntrinsicHeight();

                                    ViewGroup.LayoutParams lp = viewHolder2.bierenlayout.getLayoutParams();

                                    Log.e("onResourceReady", "----" + width + "---//***//----" + lp.width);
                                    // Same proportional scaling as type 1, against the width of
                                    // bierenlayout.
                                    if (width > lp.width) {
                                        //如果图片宽于布局  则按比例缩放

                                        height = (int) (height * (lp.width / (double) width));
                                        width = lp.width;
                                    }
                                    ViewGroup.LayoutParams lo=  viewHolder2.bieren_msg_image.getLayoutParams();

                                    lo.width = width;
                                    lo.height = height;

                                    viewHolder2.bieren_msg_image.setLayoutParams(lo);
                                    viewHolder2.bieren_msg_image.setImageDrawable(resource);

                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                }
        }

    }

    @Override
    public int getItemViewType(int position) {
            // Read from ACache on every call, so each row's type follows the doctor currently
            // cached.
            Doctorinfo userinfo = (Doctorinfo) ACache.get(getActivitys()).getAsObject("Doctorinfo");


                // A message whose "to_uuid" is the cached doctor's id was sent to the doctor and
                // gets type 2; any other gets type 1.
                if (userinfo.getDoctor_id().equals(list.getJSONObject(position).getString("to_uuid"))) {
                    return 2;
                } else {
                    return 1;

                }
            }


    }
