/*
 * Shows a JSONArray of product rows as a dropdown and remembers the row the user picks. The host
 * first wires in its name button, the two edit texts, the list and its shade, then passes rows in
 * with setData. Each bound row shows product_name. Tapping a row fills the host's views and closes
 * the list. The host reads the pick back through getProduct_id and getProduct_name.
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
 * Lists single medicines for a dropdown. Clicking one records its product_id and product_name,
 * puts the name into the name button and edit text and its product_detail into the note field.
 * The setters must be called before any click.
 */
public class SingleAdapter extends RecyclerView.Adapter<SingleAdapter.ViewHolder>{
    private Button name_button;
    private EditText name_edittext;
    private EditText beizhu_edittext;
    private RecyclerView super_recyclerview;
    private View super_recyclerview_shade;

    private JSONArray list;
    /**
     * Holds an empty string until a row is tapped or setProduct_id is called, so the host can tell
     * that nothing has been chosen yet.
     */
    private String product_id="";
    private String product_name="";


    @NonNull
    @Override
    public SingleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescribing2_nameitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SingleAdapter.ViewHolder holder, int position) {
        // The listener below captures this row object, so a tap reads the row that was bound at
        // that time; a holder that was bound before setData replaced the array keeps its old
        // object until it is bound again.
        JSONObject jo=  list.getJSONObject(position);

        holder.text.setText(jo.getString("product_name"));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//药品点击事件
                // The name is stored before the edit text changes, so its text watcher sees the
                // picked name and does not search again.
                product_id = jo.getString("product_id");
                product_name = jo.getString("product_name");
                name_button.setText(product_name);
                name_edittext.setText(product_name);
                beizhu_edittext.setText(jo.getString("product_detail"));
                // The list and its shade are hidden together so the dropdown and its overlay close
                // at once, after the chosen values are already in the fields.
                super_recyclerview.setVisibility(View.GONE);
                super_recyclerview_shade.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null array is ignored and the previous rows stay; nothing notifies the RecyclerView here,
     * so the caller refreshes it after passing new rows.
     */
    public void setData(JSONArray list){
        if (list!=null){
            this.list=list;
        }
    }

    @Override
    public int getItemCount() {
        // This returns zero before the first non-null setData, so onBindViewHolder is never asked
        // for a position while list is still null.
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

    public void setBeizhu_edittext(EditText beizhu_edittext) {
        this.beizhu_edittext = beizhu_edittext;
    }

    /**
     * The list and its shade are set in one call because a click hides both.
     */
    public void setSuper_recyclerview(RecyclerView super_recyclerview,View super_recyclerview_shade) {
        this.super_recyclerview = super_recyclerview;
        this.super_recyclerview_shade=super_recyclerview_shade;
    }

    /**
     * Returns the product_id of the last tapped row, whatever setProduct_id stored after that, or
     * an empty string if neither has happened.
     */
    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
