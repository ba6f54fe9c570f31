/*
 * Binds a fastjson array of product objects to rows of the applyfordetails_item layout, each
 * showing a numbered name, an amount prefixed with x and a price to two decimals. The owning
 * activity fills the array with setData and must call notifyDataSetChanged itself, because setData
 * does not.
 */
package com.mm.txh.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;

public class ApplyForDetailsAdapter extends RecyclerView.Adapter<ApplyForDetailsAdapter.ViewHolder> {

    private JSONArray list;
    private Activity activity;

    public ApplyForDetailsAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument is ignored, so the previous list is kept.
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
        // Reports zero rows until a list has been set.
        return list != null ? list.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.applyfordetails_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject product = list.getJSONObject(position);
        // Numbering starts at 1. The amount is shown in its stored string form, so a scaled double
        // such as 6.0 appears as x6.0.
        holder.product_name.setText(position + 1 + ". " + product.getString("product_name"));
        holder.product_amount.setText("x" + product.getString("product_amount"));
        float price = product.getFloat("product_price");
        holder.price.setText("¥: " + String.format("%.2f", price));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView product_name;
        TextView product_amount;
        TextView price;

        public ViewHolder(View v) {
            super(v);
            product_name = v.findViewById(R.id.product_name);
            product_amount = v.findViewById(R.id.product_amount);
            price = v.findViewById(R.id.price);
        }
    }
}
