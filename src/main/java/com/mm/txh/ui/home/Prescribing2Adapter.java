/*
 * Lists products by product_name and turns a row tap into a selection: the tapped product's name
 * goes into a caller-supplied Button, its product_detail into a supplied EditText, its id is
 * recorded against the name in a map, and a supplied RelativeLayout is hidden. The caller passes
 * rows in with setData and the three views with the setters, then reads the selections back
 * through getID_Map.
 */
package com.mm.txh.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;

import java.util.HashMap;

public class Prescribing2Adapter extends RecyclerView.Adapter<Prescribing2Adapter.ViewHolder> {
    private Activity activity;
    private JSONArray list;
    private Button buttonText;
    private EditText beizhuText;
    private RelativeLayout relativeLayout;
    /**
     * Maps product name to product id for every tapped row; entries are never removed, and two
     * products sharing a name keep only the id of the one tapped last.
     */
    private HashMap<String, String> hashMap;

    public Prescribing2Adapter(Activity activity) {
        this.activity = activity;
        hashMap = new HashMap<>();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.prescribing2_nameitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows index the list directly with no header row, and the final object lets the click
        // listener read the row bound here rather than whatever the holder shows later.
        final JSONObject jo = list.getJSONObject(position);
        holder.text.setText(jo.getString("product_name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String product_id = jo.getString("product_id");
                String product_name = jo.getString("product_name");
                // The views given to setButtonText, setBeizhuText and setRelativeLayout must all
                // be set before a row is tapped, since this listener writes to each of them.
                buttonText.setText(product_name);
                beizhuText.setText(jo.getString("product_detail"));
                hashMap.put(product_name,product_id);
                relativeLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null list is ignored and the previous one kept; no redraw is triggered here, so the caller
     * must notify the adapter.
     */
    public void setData(JSONArray list) {
        if (list != null) {
            this.list = list;
        }
    }

    public void setButtonText(Button buttonText) {
        if (buttonText != null) {
            this.buttonText = buttonText;
        }
    }

    public void setBeizhuText(EditText beizhuText) {
        if (beizhuText != null) {
            this.beizhuText = beizhuText;
        }
    }

    public void setRelativeLayout(RelativeLayout relativeLayout) {
        this.relativeLayout = relativeLayout;
    }

    public void setFocusEdit(EditText focusEdit) {
    }

    public HashMap<String, String> getID_Map() {
        return hashMap;
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        RelativeLayout item_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }
    }

}
