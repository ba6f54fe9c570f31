/*
 * Shows a list of prescription JSON objects by their prescription_name and, when a row is tapped,
 * loads that prescription into the host screen. A tap copies the name and remark into the injected
 * button and edit texts. It then empties the host's herb views, layout and data through
 * Herbs_interface and refills them with a clone of each entry in the row's herb_names. Last, it
 * hides the popup list and its shade. The host must call setData and every setter before a row is
 * tapped, because the click handler uses these fields without null checks.
 */
package com.mm.txh.ui.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;

import java.util.ArrayList;

public class GroupAdapter  extends RecyclerView.Adapter<GroupAdapter.ViewHolder>{
    private Activity activity;
    private JSONArray list;



    /**
     * The click handler writes into these three widgets; they come from the host through setters
     * and are not checked for null.
     */
    private Button name_button;
    private EditText name_edittext;
    private EditText beizhu_edittext;

    /**
     * The chooser list and the shade behind it; after a pick both are set to GONE, which closes
     * the chooser.
     */
    private RecyclerView super_recyclerview;
    private View super_recyclerview_shade;
    /**
     * Starts empty rather than null, so getPrescription_name never returns null before the first
     * tap.
     */
    private String prescription_name="";
    private String prescription_remark;

    private Herbs_interface herbs_interface;





    public GroupAdapter(Activity activity) {
        super();
        this.activity = activity;
    }



    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //这里的holder的View就是Item布局的视图
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescribing2_nameitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only reached for positions below getItemCount, which is 0 until setData supplies a list.
        JSONObject jo=  list.getJSONObject(position);




        holder.text.setText(jo.getString("prescription_name"));




        // The listener captures jo from this bind, and a recycled holder gets a new listener on
        // its next bind, so a tap always acts on the row now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//方药点击事件
                prescription_name = jo.getString("prescription_name");
                prescription_remark = jo.getString("prescription_remark");
                name_button.setText(prescription_name);
                name_edittext.setText(prescription_name);
                beizhu_edittext.setText(prescription_remark);
                // The host's view list, layout children and data array are all cleared before
                // refilling, so herbs from an earlier pick don't stay beside the new ones.
                herbs_interface
                        .getArrayView().clear();
                herbs_interface
                        .getAddLayout().removeAllViews();
                herbs_interface
                        .getArrayData().clear();
                JSONArray herb_names=  jo.getJSONArray("herb_names");

              // Each herb is added to the data array before addUI gets the same object, so data
              // and rows stay in the same order; an empty herb_names leaves the host with no
              // herbs.
              for(int i=0;i<herb_names.size();i++){
                  JSONObject object=herb_names.getJSONObject(i);


                  // The clone gives the host a separate object, so keys the host later puts on or
                  // removes from its entry don't change jo.
                  JSONObject herb_item =  (JSONObject)object.clone();
                  herbs_interface
                          .getArrayData().add(herb_item);
                  herbs_interface.addUI(herb_item);
              }


                super_recyclerview.setVisibility(View.GONE);
                super_recyclerview_shade.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null argument is ignored and the old list kept; nothing here tells the RecyclerView that
     * the data changed.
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

    /**
     * Caches the row's single TextView (id text), so binding skips the view lookup.
     */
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

    public void setBeizhu_edittext(EditText beizhu_edittext) {
        this.beizhu_edittext = beizhu_edittext;
    }

    public void setSuper_recyclerview(RecyclerView super_recyclerview,View super_recyclerview_shade) {
        this.super_recyclerview = super_recyclerview;
        this.super_recyclerview_shade=super_recyclerview_shade;
    }

    public String getPrescription_name() {
        return prescription_name;
    }

    public void setPrescription_name(String prescription_name) {
        this.prescription_name = prescription_name;
    }

    /**
     * The host implements this: it owns the herb views, the layout they sit in and the JSON array
     * of herb data that a pick replaces.
     */
    public interface Herbs_interface {
        void addUI(JSONObject herb_item);
        ArrayList<View> getArrayView();
        LinearLayout getAddLayout();
        JSONArray getArrayData();
    }
    public void setHerbs_interface(Herbs_interface herbs_interface){
        this.herbs_interface=herbs_interface;
    }
}
