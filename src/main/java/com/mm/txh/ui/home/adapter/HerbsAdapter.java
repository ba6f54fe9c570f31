/*
 * Lists herb JSON objects by herb_name in a popup chooser. Tapping a row stores that object as the
 * current pick, writes its name into the injected button and edit text, and hides the chooser and
 * its shade. getHerb_item then returns a copy of the pick with three keys removed, and
 * getHerbs_name returns the picked name. setData and the widget setters must be called before the
 * first tap.
 */
package com.mm.txh.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;

/**
 * Uses the same row layout as GroupAdapter but binds herb_name.
 */
public class HerbsAdapter extends RecyclerView.Adapter<HerbsAdapter.ViewHolder>{
    private Button name_button;
    private EditText name_edittext;
    private EditText sum_edittext;
    private RecyclerView super_recyclerview;
    private View super_recyclerview_shade;

    /**
     * The last tapped row's object, kept by reference; it is null until a tap, and getHerb_item
     * dereferences it.
     */
    private JSONObject herbs_item;
    private JSONArray list;
    /**
     * Starts empty rather than null, so getHerbs_name is non-null before any tap.
     */
    private String herbs_name="";


    @NonNull
    @Override
    public HerbsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //这里的holder的View就是Item布局的视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescribing2_nameitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HerbsAdapter.ViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is 0 until setData supplies a list.
        JSONObject jo=  list.getJSONObject(position);




        holder.text.setText(jo.getString("herb_name"));




        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//方药点击事件
                // Stored as is; getHerb_item makes the copy when it is asked for one.
                herbs_item=jo;
                herbs_name = jo.getString("herb_name");
                name_button.setText(herbs_name);
                name_edittext.setText(herbs_name);
                // Hiding the list and its shade closes the chooser once a herb is picked.
                super_recyclerview.setVisibility(View.GONE);
                super_recyclerview_shade.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null argument keeps the old list; nothing here notifies the RecyclerView.
     */
    public void setData(JSONArray list){
        if (list!=null){
            this.list=list;
        }

    }
    @Override
    public int getItemCount() {
        if (list!=null){
            return list.size();
        }else {
            return 0;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        public ViewHolder(View view) {
            super(view);

           text=view.findViewById(R.id.text);
        }
    }

    public void setName_button(Button name_button) {
        this.name_button = name_button;
    }

    public void setName_edittext(EditText name_edittext) {
        this.name_edittext = name_edittext;
    }

    public void setSum_edittext(EditText sum_edittext) {
        this.sum_edittext = sum_edittext;
    }

    public void setSuper_recyclerview(RecyclerView super_recyclerview,View super_recyclerview_shade) {
        this.super_recyclerview = super_recyclerview;
        this.super_recyclerview_shade=super_recyclerview_shade;
    }


    /**
     * The clone comes first, so hospital_id, herb_number and herb_at are removed only from the
     * returned copy. The stored pick keeps them, and repeated calls give equal results. A row must
     * have been tapped before this is called.
     */
    public JSONObject getHerb_item() {
        JSONObject herb_item =  (JSONObject)herbs_item.clone();
        herb_item .remove("hospital_id");
        herb_item.remove("herb_number");
        herb_item.remove("herb_at");
        return herb_item;
    }

    public String getHerbs_name() {
        return herbs_name;
    }

    public void setHerbs_name(String herbs_name) {
        this.herbs_name = herbs_name;
    }

}
