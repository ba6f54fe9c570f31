/*
 * Screen where a doctor builds or revises a prescription through three pop-up panels: single
 * medicines, compound formulas, and the herbs of the formula being composed. In each panel the
 * user picks a name from a server search list, fills in amount and remark, and adds the entry.
 * Added entries live in a JSONArray whose index matches a row view in a list kept beside it.
 * Starting data comes from the JSON cached under "chufang". On finish, the cached doctor signature
 * is loaded and uploaded first, and the returned name goes with the prescription to a create,
 * apply or update endpoint.
 */
package com.mm.txh.ui.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.home.adapter.GroupAdapter;
import com.mm.txh.ui.home.adapter.HerbsAdapter;
import com.mm.txh.ui.home.adapter.SingleAdapter;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Screen state is three parallel sets of fields, one per panel. For each panel, position i of its
 * data array and position i of its view list describe the same entry, and every add and delete
 * below changes both at the same index.
 */
public class Prescribing2 extends BaseActivity {
    
    private Button clear_buttom;
    
    /**
     * Single-medicine panel. se_single opens single_layout. The name is either picked through
     * single_button_name or typed into single_edit_name. single_beizhu and single_sum hold the
     * remark and amount written into each entry.
     */
    private Button se_single;
    private RelativeLayout single_layout;
    private EditText single_edit_name;
    private Button single_button_name;
    private Button single_input;
    private EditText single_beizhu;
    private EditText single_sum;
    private RecyclerView single_recycler;
    private SingleAdapter singleAdapter;
    private View single_recycler_shade;
    /**
     * Entries carry at least product_name, medicant_amount and medicant_desc, the keys each row
     * displays; KaiChuFang sends this array as medicant_data when it is not empty.
     */
    private JSONArray single_arrayData;
    private ArrayList<View> single_arrayView;
    private Button single_add;
    private Button single_cancel;
    private Button single_edit;
    private Button single_cancel_edit;
    private LinearLayout single_addlayout;
    
    
    /**
     * Formula panel, laid out like the single panel; each of its entries carries the herbs that
     * were built in the herbs panel before the formula was added or saved.
     */
    private Button se_group;
    private RelativeLayout group_layout;
    private EditText group_edit_name;
    private Button group_button_name;
    private Button group_input;
    private EditText group_beizhu;
    private EditText group_sum;
    private RecyclerView group_recycler;
    private GroupAdapter groupAdapter;
    private View group_recycler_shade;
    /**
     * Each entry holds dprescription_name, dprescription_remark, dprescription_amount and
     * herb_name, a JSONArray of herb entries; KaiChuFang sends the array as dprescription_data
     * when it is not empty.
     */
    private JSONArray group_arrayData;
    private ArrayList<View> group_arrayView;
    private Button group_add;
    private Button group_cancel;
    private Button group_edit;
    private Button group_cancel_edit;
    private LinearLayout group_addlayout;
    
    /**
     * Herbs panel. It edits the herb list of the formula currently being composed and is not sent
     * on its own: add_Group and the formula edit save copy the list into the formula and then
     * clear it.
     */
    private Button se_herbs;
    private RelativeLayout herbs_layout;
    private EditText herbs_edit_name;
    private Button herbs_button_name;
    private Button herbs_input;
    private EditText herbs_sum;
    private RecyclerView herbs_recycler;
    private HerbsAdapter herbsAdapter;
    private View herbs_recycler_shade;
    /**
     * Working herb list; its entries carry herb_name, herb_quantity and herb_specification, which
     * their rows show.
     */
    private JSONArray herbs_arrayData;
    private ArrayList<View> herbs_arrayView;
    private Button herbs_add;
    private Button herbs_cancel;
    private Button herbs_edit;
    private Button herbs_cancel_edit;
    private LinearLayout herbs_addlayout;
    
    
    /**
     * Paging values for the herb search; nothing in this class changes them, so each herb request
     * asks for page 0 with a limit of 10.
     */
    private int herblimit = 10 , herbpage = 0;
    
    private Button prescribing2_finish;
    
    /**
     * Empty means the prescription does not answer an apply; onCreate sets it from the cached
     * apply_id, and KaiChuFang then posts to PrescriptApply instead of Prescript.
     */
    private String apply_id = "";
    
    /**
     * Builds the screen from the cached "chufang" JSON. The title shows whether an existing
     * prescription is being revised, the listeners of all three panels are set, and medicines from
     * an apply are preloaded as single entries.
     */
    @Override
    public void onCreate() {
        
        setTitles("开具处方");
        setBack();
        // This parsed object is used only here. KaiChuFang parses the cache again, so the amounts
        // rewritten below change only the entries copied into single_arrayData, not the cached
        // text.
        JSONObject chufang = JSONObject.parseObject(ACache.get(this).getAsString("chufang"));
        
        // A prescript_id in the cache marks an existing prescription; KaiChuFang then routes the
        // save to GaiChuFang.
        if (chufang.getInnerMap().get("prescript_id") != null) {
            setTitles("修改处方");
        }
        
        // The order matters: init finds the views and creates the adapters, each select_ step
        // creates its panel's data array and view list, and only after that can the add, edit and
        // preload steps use them.
        init();
        select_Single();
        add_Single();
        edit_Single();
        
        
        select_Group();
        add_Group();
        edit_Group();
        
        select_Herbs();
        add_Herbs();
        edit_Herbs();
        
        complete();
        
        
        // An apply_id marks a prescription written for an apply; its medicants become single
        // entries, so they show as rows and are sent in medicant_data.
        if (chufang.getInnerMap().get("apply_id") != null) {
            apply_id = chufang.getInnerMap().get("apply_id").toString();
            JSONArray medicants = chufang.getJSONArray("medicants");
            
            // For apply_category "2" amounts scale with meal_course in steps of 0.5: meal_course
            // 1.5 gives factor 1.5 / 0.5 = 3, so a product_amount of 2 becomes 6. Any other
            // category keeps factor 1.
            double factor = 1.0;
            if (chufang.getString("apply_category").equals("2")) {
                factor = chufang.getDouble("meal_course") / 0.5;
            }
            for (int i = 0; i < medicants.size(); i++) {
                JSONObject jsonObject = medicants.getJSONObject(i);
    
                double amount = jsonObject.getDouble("product_amount");
                // intValue drops the fraction: amount 3 with factor 1.5 gives 4.5, stored as the
                // Integer 4. The edit panel later reads it back as text through getString.
                jsonObject.put("medicant_amount",new Double(amount*factor).intValue());
                // The row and the edit panel read medicant_desc as the remark, so each preloaded
                // entry starts with an empty one.
                jsonObject.put("medicant_desc","");
                // The data is appended before addSingleUI appends the row view, which keeps both
                // lists at the same index.
                single_arrayData.add(jsonObject);
                addSingleUI(jsonObject);
            }
        }
        
        
    }
    
    
    /**
     * Sets the formula panel's cancel-edit action. It empties the fields, puts the add and cancel
     * buttons back in place of edit and cancel-edit, and closes the panel; the edited formula
     * entry keeps its stored values.
     */
    private void edit_Group() {
        group_cancel_edit.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                closeKeyboard();
                group_edit_name.setText("");
                group_button_name.setText("");
                group_beizhu.setText("");
                group_sum.setText("");
                
                // Restores add mode: edit and cancel-edit hide, add and cancel show, and the name
                // button, search list and shade return to their closed state with the panel.
                group_edit.setVisibility(View.GONE);
                group_cancel_edit.setVisibility(View.GONE);
                group_add.setVisibility(View.VISIBLE);
                group_cancel.setVisibility(View.VISIBLE);
                group_edit_name.setVisibility(View.GONE);
                group_button_name.setVisibility(View.VISIBLE);
                group_recycler.setVisibility(View.GONE);
                group_recycler_shade.setVisibility(View.GONE);
                group_layout.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Opens the formula panel in edit mode for one entry. It fills the fields from the entry,
     * loads a copy of its herbs into the herbs panel, swaps add and cancel for edit and
     * cancel-edit, and binds group_edit to this entry.
     */
    private void editGroupUI(final JSONObject item_JSONObject) {
        // Both name views get the name because either may be on screen depending on the typing
        // toggle; the typing field is hidden below, so the button shows it.
        group_edit_name.setText(item_JSONObject.getString("dprescription_name"));
        group_button_name.setText(item_JSONObject.getString("dprescription_name"));
        group_beizhu.setText(item_JSONObject.getString("dprescription_remark"));
        group_sum.setText(item_JSONObject.getString("dprescription_amount"));
        
        
        JSONArray arrayData = item_JSONObject.getJSONArray("herb_name");
        // The herbs panel works on a copy of this group's herbs, so herb adds, edits and deletes,
        // and a cancel, leave the group's data as it was until the group edit is saved.
        herbs_arrayData = JSONArray.parseArray(arrayData.toJSONString());
        // The panel's old rows are removed first so its rows stay in step with herbs_arrayData.
        herbs_arrayView.clear();
        herbs_addlayout.removeAllViews();
        for (int i = 0; i < herbs_arrayData.size(); i++) {
            addHerbsUI(herbs_arrayData.getJSONObject(i));
        }
        
        
        group_edit.setVisibility(View.VISIBLE);
        group_cancel_edit.setVisibility(View.VISIBLE);
        group_add.setVisibility(View.GONE);
        group_cancel.setVisibility(View.GONE);
        group_edit_name.setVisibility(View.GONE);
        group_button_name.setVisibility(View.VISIBLE);
        group_recycler.setVisibility(View.GONE);
        group_recycler_shade.setVisibility(View.GONE);
        group_layout.setVisibility(View.VISIBLE);
        // setOnClickListener replaces the previous listener, so group_edit always saves into the
        // entry whose panel was opened last.
        group_edit.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                closeKeyboard();
                
                // The entry is looked up again at save time because deletes may have shifted its
                // position. indexOf compares contents, so an earlier entry with equal contents
                // would be matched first.
                final int indexOf = group_arrayData.indexOf(item_JSONObject);
                final JSONObject jsonObject = group_arrayData.getJSONObject(indexOf);
                
                
                Log.e("修改之前---", jsonObject.toJSONString());
                Log.e("修改之前v1v1", item_JSONObject.toJSONString());
                
                // An empty adapter name means no new formula was picked from the list while
                // editing, so the old name stays. After use the adapter name is reset, so the next
                // add or edit starts without a pick.
                if (!groupAdapter.getPrescription_name().equals("")) {
                    jsonObject.put("dprescription_name", groupAdapter.getPrescription_name());
                    groupAdapter.setPrescription_name("");
                }
                
                // The clone must be stored before the clear below, so clearing does not empty
                // the list just saved. The clone is shallow: the list is new but the herb objects
                // are shared.
                jsonObject.put("herb_name", (JSONArray)herbs_arrayData.clone());
                jsonObject.put("dprescription_remark", group_beizhu.getText().toString());
                jsonObject.put("dprescription_amount", group_sum.getText().toString());
                // The herbs panel's data, view list and rows are emptied together, so the next
                // formula starts with no herbs.
                herbs_arrayData.clear();
                herbs_arrayView.clear();
                herbs_addlayout.removeAllViews();
                
                Log.e("修改之后---", jsonObject.toJSONString());
                Log.e("修改之后v1v1", item_JSONObject.toJSONString());
                Log.e("group_arrayData", group_arrayData.toJSONString());
                
                
                group_edit_name.setText("");
                group_button_name.setText("");
                group_beizhu.setText("");
                // After a save the amount is reset to 1, the same default add_Group leaves, while
                // cancel-edit leaves it empty.
                group_sum.setText("1");
                
                group_edit.setVisibility(View.GONE);
                group_cancel_edit.setVisibility(View.GONE);
                group_add.setVisibility(View.VISIBLE);
                group_cancel.setVisibility(View.VISIBLE);
                group_edit_name.setVisibility(View.GONE);
                group_button_name.setVisibility(View.VISIBLE);
                group_recycler.setVisibility(View.GONE);
                group_recycler_shade.setVisibility(View.GONE);
                group_layout.setVisibility(View.GONE);
                
                
                // The row at the entry's index is updated in place rather than rebuilt, so its
                // change and delete listeners stay attached.
                View singleview = group_arrayView.get(indexOf);
                Button layout_group_button_name = singleview.findViewById(R.id.layout_group_button_name);
                TextView layout_group_sum = singleview.findViewById(R.id.layout_group_sum);
                TextView layout_group_beizhu = singleview.findViewById(R.id.layout_group_beizhu);
                Button layout_group_change = singleview.findViewById(R.id.layout_group_change);
                Button layout_group_delete = singleview.findViewById(R.id.layout_group_delete);
                
                LinearLayout group_herbs_addlayout = singleview.findViewById(R.id.group_herbs_addlayout);
                
                layout_group_button_name.setText(jsonObject.getString("dprescription_name"));
                layout_group_sum.setText(jsonObject.getString("dprescription_amount"));
                layout_group_beizhu.setText(jsonObject.getString("dprescription_remark"));
                
                
                JSONArray arrayData = jsonObject.getJSONArray("herb_name");
                // Old herb sub-rows are removed first; otherwise the saved herbs would be appended
                // after the previous ones.
                group_herbs_addlayout.removeAllViews();
                for (int i = 0; i < arrayData.size(); i++) {
                    final JSONObject herb_item = arrayData.getJSONObject(i);
                    
                    final View inflate_s = LayoutInflater.from(Prescribing2.this).inflate(R.layout.prescrbing2_group_herbs, null, false);
                    
                    TextView layout_herbs_name = inflate_s.findViewById(R.id.layout_herbs_name);
                    TextView layout_herbs_num = inflate_s.findViewById(R.id.layout_herbs_num);
                    TextView herb_specification = inflate_s.findViewById(R.id.herb_specification);
                    
                    layout_herbs_name.setText(herb_item.getString("herb_name"));
                    layout_herbs_num.setText(herb_item.getString("herb_quantity"));
                    herb_specification.setText(herb_item.getString("herb_specification"));
                    
                    group_herbs_addlayout.addView(inflate_s);
                }
                
            }
        });
        
        
    }
    
    /**
     * Builds one formula row with its herb sub-rows and listeners, then appends it to
     * group_arrayView and the on-screen list. The caller must have appended the entry to
     * group_arrayData already, so both stay at the same index.
     */
    private void addGroupUI(final JSONObject item_JSONObject) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.prescrbing2_groupitem, null, false);
        
        
        Button layout_group_button_name = inflate.findViewById(R.id.layout_group_button_name);
        TextView layout_group_sum = inflate.findViewById(R.id.layout_group_sum);
        TextView layout_group_beizhu = inflate.findViewById(R.id.layout_group_beizhu);
        Button layout_group_change = inflate.findViewById(R.id.layout_group_change);
        Button layout_group_delete = inflate.findViewById(R.id.layout_group_delete);
        LinearLayout group_herbs_addlayout = inflate.findViewById(R.id.group_herbs_addlayout);
        
        layout_group_button_name.setText(item_JSONObject.getString("dprescription_name"));
        layout_group_sum.setText(item_JSONObject.getString("dprescription_amount"));
        layout_group_beizhu.setText(item_JSONObject.getString("dprescription_remark"));
        
        
        JSONArray arrayData = item_JSONObject.getJSONArray("herb_name");
        // Herb sub-rows only show name, quantity and specification and get no listeners; herbs are
        // changed by opening the formula through its change button.
        for (int i = 0; i < arrayData.size(); i++) {
            final JSONObject herb_item = arrayData.getJSONObject(i);
            
            final View inflate_s = LayoutInflater.from(this).inflate(R.layout.prescrbing2_group_herbs, null, false);
            
            TextView layout_herbs_name = inflate_s.findViewById(R.id.layout_herbs_name);
            TextView layout_herbs_num = inflate_s.findViewById(R.id.layout_herbs_num);
            TextView herb_specification = inflate_s.findViewById(R.id.herb_specification);
            
            layout_herbs_name.setText(herb_item.getString("herb_name"));
            layout_herbs_num.setText(herb_item.getString("herb_quantity"));
            herb_specification.setText(herb_item.getString("herb_specification"));
            
            group_herbs_addlayout.addView(inflate_s);
        }
        
        
        // Change opens the formula panel in edit mode for this row's entry.
        layout_group_change.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                editGroupUI(item_JSONObject);
                Log.e("group_arrayData", group_arrayData.toJSONString());
            }
        });
        
        layout_group_delete.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                
                Log.e("group_arrayData", group_arrayData.toJSONString());
                // Delete looks up the entry's current index, since earlier deletes shift
                // positions, and removes the view, the view-list item and the data item at that
                // index, keeping the lists aligned.
                final int indexOf = group_arrayData.indexOf(item_JSONObject);
                Log.e("被删除的下标--", "----" + indexOf);
                View single_view = group_arrayView.get(indexOf);
                group_addlayout.removeView(single_view);
                group_arrayView.remove(indexOf);
                group_arrayData.remove(indexOf);
                
                Log.e("group_arrayData", group_arrayData.toJSONString());
            }
        });
        
        // Appending last keeps group_arrayView in step with group_arrayData, which the caller
        // appended to first.
        group_arrayView.add(inflate);
        group_addlayout.addView(inflate);
    }
    
    /**
     * Sets the herbs panel's cancel-edit action: it clears name and quantity, restores add mode
     * and closes the panel, leaving the herb entry as it was.
     */
    private void edit_Herbs() {
        herbs_cancel_edit.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                closeKeyboard();
                herbs_edit_name.setText("");
                herbs_button_name.setText("");
                herbs_sum.setText("");
                
                herbs_edit.setVisibility(View.GONE);
                herbs_cancel_edit.setVisibility(View.GONE);
                herbs_add.setVisibility(View.VISIBLE);
                herbs_cancel.setVisibility(View.VISIBLE);
                herbs_edit_name.setVisibility(View.GONE);
                herbs_button_name.setVisibility(View.VISIBLE);
                herbs_recycler.setVisibility(View.GONE);
                herbs_recycler_shade.setVisibility(View.GONE);
                herbs_layout.setVisibility(View.GONE);
                
                
            }
        });
    }
    
    /**
     * Opens the herbs panel in edit mode for one herb entry and binds herbs_edit to it; as with
     * formulas, each call replaces the previous herbs_edit listener.
     */
    private void editHerbsUI(final JSONObject item_JSONObject) {
        
        herbs_edit_name.setText(item_JSONObject.getString("herb_name"));
        herbs_button_name.setText(item_JSONObject.getString("herb_name"));
        herbs_sum.setText(item_JSONObject.getString("herb_quantity"));
        
        herbs_edit.setVisibility(View.VISIBLE);
        herbs_cancel_edit.setVisibility(View.VISIBLE);
        herbs_add.setVisibility(View.GONE);
        herbs_cancel.setVisibility(View.GONE);
        herbs_edit_name.setVisibility(View.GONE);
        herbs_button_name.setVisibility(View.VISIBLE);
        herbs_recycler.setVisibility(View.GONE);
        herbs_recycler_shade.setVisibility(View.GONE);
        herbs_layout.setVisibility(View.VISIBLE);
        herbs_edit.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                closeKeyboard();
                
                // The entry is looked up by contents in the working herb list. While a formula is
                // being edited, that list holds copies made by editGroupUI, so the change reaches
                // the formula only when group_edit saves.
                final int indexOf = herbs_arrayData.indexOf(item_JSONObject);
                final JSONObject jsonObject = herbs_arrayData.getJSONObject(indexOf);
                
                
                Log.e("修改之前---", jsonObject.toJSONString());
                Log.e("修改之前v1v1", item_JSONObject.toJSONString());
                
                // A non-empty adapter name means another herb was picked from the list; its id,
                // specification, name and price replace the entry's. The quantity always comes
                // from herbs_sum.
                if (!herbsAdapter.getHerbs_name().equals("")) {
                    JSONObject herb_item = herbsAdapter.getHerb_item();
                    jsonObject.put("herb_id", herb_item.getString("herb_id"));
                    jsonObject.put("herb_specification", herb_item.getString("herb_specification"));
                    jsonObject.put("herb_name", herb_item.getString("herb_name"));
                    jsonObject.put("herb_price", herb_item.getString("herb_price"));
                    herbsAdapter.setHerbs_name("");
                    
                }
                jsonObject.put("herb_quantity", herbs_sum.getText().toString());
                
                Log.e("修改之后---", jsonObject.toJSONString());
                Log.e("修改之后v1v1", item_JSONObject.toJSONString());
                Log.e("herbs_arrayData", herbs_arrayData.toJSONString());
                
                
                herbs_edit_name.setText("");
                herbs_button_name.setText("");
                herbs_sum.setText("1");
                
                herbs_edit.setVisibility(View.GONE);
                herbs_cancel_edit.setVisibility(View.GONE);
                herbs_add.setVisibility(View.VISIBLE);
                herbs_cancel.setVisibility(View.VISIBLE);
                herbs_edit_name.setVisibility(View.GONE);
                herbs_button_name.setVisibility(View.VISIBLE);
                herbs_recycler.setVisibility(View.GONE);
                herbs_recycler_shade.setVisibility(View.GONE);
                herbs_layout.setVisibility(View.GONE);
                
                
                // The matching row sits at the same index as the entry and is updated in place.
                View herbs_layoutitem = herbs_arrayView.get(indexOf);
                TextView layout_herbs_name = herbs_layoutitem.findViewById(R.id.layout_herbs_name);
                TextView layout_herbs_num = herbs_layoutitem.findViewById(R.id.layout_herbs_num);
                TextView herb_specification = herbs_layoutitem.findViewById(R.id.herb_specification);
                Button layout_herbs_change = herbs_layoutitem.findViewById(R.id.layout_herbs_change);
                Button layout_herbs_delete = herbs_layoutitem.findViewById(R.id.layout_herbs_delete);
                
                layout_herbs_name.setText(jsonObject.getString("herb_name"));
                layout_herbs_num.setText(jsonObject.getString("herb_quantity"));
                herb_specification.setText(jsonObject.getString("herb_specification"));
                
                
            }
        });
    }
    
    /**
     * Builds one herb row with change and delete listeners and appends it to herbs_arrayView and
     * herbs_addlayout. add_Herbs adds the entry to herbs_arrayData first, and editGroupUI loads
     * the whole list before building rows, so indexes match.
     */
    private void addHerbsUI(final JSONObject item_JSONObject) {
        
        
        final View inflate = LayoutInflater.from(getThis()).inflate(R.layout.prescrbing2_herbsitem, null, false);
        TextView layout_herbs_name = inflate.findViewById(R.id.layout_herbs_name);
        TextView layout_herbs_num = inflate.findViewById(R.id.layout_herbs_num);
        TextView herb_specification = inflate.findViewById(R.id.herb_specification);
        Button layout_herbs_change = inflate.findViewById(R.id.layout_herbs_change);
        Button layout_herbs_delete = inflate.findViewById(R.id.layout_herbs_delete);
        
        layout_herbs_name.setText(item_JSONObject.getString("herb_name"));
        layout_herbs_num.setText(item_JSONObject.getString("herb_quantity"));
        herb_specification.setText(item_JSONObject.getString("herb_specification"));
        
        // Delete removes the view, the view-list item and the data item at the entry's current
        // index, keeping the lists aligned; it changes only the working list.
        layout_herbs_delete.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                
                Log.e("herbs_arrayData", herbs_arrayData.toJSONString());
                final int indexOf = herbs_arrayData.indexOf(item_JSONObject);
                Log.e("被删除的下标--", "----" + indexOf);
                View single_view = herbs_arrayView.get(indexOf);
                herbs_addlayout.removeView(single_view);
                herbs_arrayView.remove(indexOf);
                herbs_arrayData.remove(indexOf);
                
                Log.e("herbs_arrayData", herbs_arrayData.toJSONString());
                
                
            }
        });
        layout_herbs_change.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                editHerbsUI(item_JSONObject);
            }
        });
        
        herbs_arrayView.add(inflate);
        herbs_addlayout.addView(inflate);
    }
    
    
    /**
     * Sets the herbs add action, which needs a herb held by herbsAdapter and a non-empty quantity
     * before it adds anything.
     */
    private void add_Herbs() {
        herbs_add.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                
                // The check reads the adapter's name, not the text field, so a typed name is
                // accepted only when herbsAdapter also holds a herb name.
                if (herbsAdapter.getHerbs_name().equals("")) {
                    qxToast.show(getThis(), "请从列表中选择药库中的草药");
                    return;
                }
                if (herbs_sum.getText().toString().equals("")) {
                    qxToast.show(getThis(), "请填写数量");
                    return;
                }
                
                
                closeKeyboard();
                // The stored entry is the object returned by getHerb_item, with herb_quantity put
                // into it.
                JSONObject herb_item = herbsAdapter.getHerb_item();
                herb_item.put("herb_quantity", herbs_sum.getText().toString());
                herbs_arrayData.add(herb_item);
                // Resetting the adapter name marks that no herb is held, so the next add needs a
                // new pick.
                herbsAdapter.setHerbs_name("");
                
                
                herbs_edit_name.setText("");
                herbs_button_name.setText("");
                herbs_sum.setText("1");
                herbs_edit_name.setVisibility(View.GONE);
                herbs_button_name.setVisibility(View.VISIBLE);
                herbs_recycler.setVisibility(View.GONE);
                herbs_recycler_shade.setVisibility(View.GONE);
                herbs_layout.setVisibility(View.GONE);
                
                
                addHerbsUI(herb_item);
                
                Log.e("herbs_arrayData", herbs_arrayData.toJSONString());
                
            }
        });
    }
    
    
    /**
     * Wires the herbs panel: opening and closing it, the typed-or-picked name toggle, the search
     * list and its shade. It also creates the working herb list and its view list, which the later
     * steps use.
     */
    private void select_Herbs() {
        
        se_herbs.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                herbs_layout.setVisibility(View.VISIBLE);
            }
        });
        herbs_input.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                // Swaps the typing field and the name button, so one of them is shown at a time.
                if (herbs_edit_name.getVisibility() == View.GONE) {
                    herbs_edit_name.setVisibility(View.VISIBLE);
                    herbs_button_name.setVisibility(View.GONE);
                } else if (herbs_edit_name.getVisibility() == View.VISIBLE) {
                    herbs_edit_name.setVisibility(View.GONE);
                    herbs_button_name.setVisibility(View.VISIBLE);
                }
            }
        });
        herbs_cancel.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                closeKeyboard();
                herbs_layout.setVisibility(View.GONE);
            }
        });
        // swallows clicks so they do not reach the views underneath
        herbs_layout.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
            
            }
        });
        
        herbs_arrayData = new JSONArray();
        herbs_arrayView = new ArrayList<View>();
        herbsAdapter.setName_button(herbs_button_name);
        herbsAdapter.setName_edittext(herbs_edit_name);
        herbsAdapter.setSum_edittext(herbs_sum);
        herbsAdapter.setSuper_recyclerview(herbs_recycler, herbs_recycler_shade);
        
        // Tapping the name button requests the herb list without a keyword.
        herbs_button_name.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                getHerbList();
            }
        });
        herbs_edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
                // Searches only while the field has focus, so text set by code while another view
                // has focus fires no request. Text equal to the adapter's current herb name is
                // skipped too.
                if (herbs_edit_focus) {
                    String value = s.toString();
                    if (!herbsAdapter.getHerbs_name().equals(value)) {
                        getHerbList(value);
                    }
                }
            }
        });
        // Keeps herbs_edit_focus in step with the field's focus for the watcher above.
        herbs_edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                herbs_edit_focus = hasFocus;
            
            }
        });
        
        // Tapping the shade closes the search list without changing the pick.
        herbs_recycler_shade.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                herbs_recycler.setVisibility(View.GONE);
                herbs_recycler_shade.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Focus flag for herbs_edit_name; it is false until the field first gains focus.
     */
    private boolean herbs_edit_focus;
    
    /**
     * Sets the formula add action. It needs a formula held by groupAdapter and a non-empty amount,
     * stores a new entry with a copy of the working herbs, clears the herbs panel and appends the
     * row.
     */
    private void add_Group() {
        group_add.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                
                if (groupAdapter.getPrescription_name().equals("")) {
                    qxToast.show(getThis(), "请从列表中选择方剂");
                    return;
                }
                if (group_sum.getText().toString().equals("")) {
                    qxToast.show(getThis(), "请填写数量");
                    return;
                }
                
                
                closeKeyboard();
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("dprescription_name", groupAdapter.getPrescription_name());
                jsonObject.put("dprescription_remark", group_beizhu.getText().toString());
                jsonObject.put("dprescription_amount", group_sum.getText().toString());
                // Stored as a clone for the same reason as in the edit save: the working list is
                // cleared below.
                jsonObject.put("herb_name", (JSONArray)herbs_arrayData.clone());
                
                group_arrayData.add(jsonObject);
                groupAdapter.setPrescription_name("");
                herbs_arrayData.clear();
                herbs_arrayView.clear();
                herbs_addlayout.removeAllViews();
                
                
                group_edit_name.setText("");
                group_button_name.setText("");
                group_beizhu.setText("");
                group_sum.setText("1");
                
                group_edit_name.setVisibility(View.GONE);
                group_button_name.setVisibility(View.VISIBLE);
                group_recycler.setVisibility(View.GONE);
                group_recycler_shade.setVisibility(View.GONE);
                group_layout.setVisibility(View.GONE);
                
                
                // addGroupUI runs after the data add, so the new row lands at the same index as
                // its entry.
                addGroupUI(jsonObject);
                Log.e("group_arrayData", group_arrayData.toJSONString());
                
            }
        });
    }
    
    
    /**
     * Wires the formula panel in the same way select_Herbs wires the herbs panel, and also gives
     * GroupAdapter access to the herbs panel.
     */
    private void select_Group() {
        
        se_group.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                
                group_layout.setVisibility(View.VISIBLE);
            }
        });
        group_input.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                if (group_edit_name.getVisibility() == View.GONE) {
                    group_edit_name.setVisibility(View.VISIBLE);
                    group_button_name.setVisibility(View.GONE);
                } else if (group_edit_name.getVisibility() == View.VISIBLE) {
                    group_edit_name.setVisibility(View.GONE);
                    group_button_name.setVisibility(View.VISIBLE);
                }
            }
        });
        group_cancel.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                closeKeyboard();
                group_layout.setVisibility(View.GONE);
            }
        });
        /////////遮罩
        group_layout.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
            
            }
        });
        
        group_arrayData = new JSONArray();
        group_arrayView = new ArrayList<View>();
        
        // The interface hands out the activity's own herbs list, view list and container, not
        // copies, and builds rows through addHerbsUI. Herbs added through it therefore join the
        // same working list that add_Group saves into the formula.
        groupAdapter.setHerbs_interface(new GroupAdapter.Herbs_interface() {
            
            @Override
            public void addUI(JSONObject item_JSONObject) {
                Prescribing2.this.addHerbsUI(item_JSONObject);
            }
    
            @Override
            public ArrayList<View> getArrayView() {
                return herbs_arrayView;
            }
    
            @Override
            public LinearLayout getAddLayout() {
                return herbs_addlayout;
            }
    
            @Override
            public JSONArray getArrayData() {
                return herbs_arrayData;
            }
        
        
        });
        groupAdapter.setName_button(group_button_name);
        groupAdapter.setName_edittext(group_edit_name);
        groupAdapter.setBeizhu_edittext(group_beizhu);
        groupAdapter.setSuper_recyclerview(group_recycler, group_recycler_shade);
        
        group_button_name.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                getGroupList();
            }
        });
        group_edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
                
                if (group_edit_focus) {
                    String value = s.toString();
                    // The typed text is not passed on: getGroupList takes no keyword, so each
                    // change made while focused requests the whole list again.
                    if (!groupAdapter.getPrescription_name().equals(value)) {
                        getGroupList();
                    }
                }
            }
        });
        group_edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                group_edit_focus = hasFocus;
            }
        });
        
        group_recycler_shade.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                group_recycler.setVisibility(View.GONE);
                group_recycler_shade.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Focus flag for group_edit_name, read by its text watcher.
     */
    private boolean group_edit_focus;
    
    
    /**
     * Sets the single panel's edit-mode buttons. The single_edit listener set here only closes the
     * keyboard; editSingleUI replaces it once a row is opened.
     */
    private void edit_Single() {
        single_edit.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                
                closeKeyboard();
            }
        });
        single_cancel_edit.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                closeKeyboard();
                single_edit_name.setText("");
                single_button_name.setText("");
                single_beizhu.setText("");
                single_sum.setText("");
    
                single_edit.setVisibility(View.GONE);
                single_cancel_edit.setVisibility(View.GONE);
                single_add.setVisibility(View.VISIBLE);
                single_cancel.setVisibility(View.VISIBLE);
                single_edit_name.setVisibility(View.GONE);
                single_button_name.setVisibility(View.VISIBLE);
                single_recycler.setVisibility(View.GONE);
                single_recycler_shade.setVisibility(View.GONE);
                single_layout.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Opens the single panel in edit mode for one entry and fills name, remark and amount from it;
     * for preloaded entries the amount is the Integer from onCreate, which getString turns into
     * text.
     */
    private void editSingleUI(final JSONObject item_JSONObject) {
        single_edit_name.setText(item_JSONObject.getString("product_name"));
        single_button_name.setText(item_JSONObject.getString("product_name"));
        single_beizhu.setText(item_JSONObject.getString("medicant_desc"));
        single_sum.setText(item_JSONObject.getString("medicant_amount"));
    
        single_edit.setVisibility(View.VISIBLE);
        single_cancel_edit.setVisibility(View.VISIBLE);
        single_add.setVisibility(View.GONE);
        single_cancel.setVisibility(View.GONE);
        single_edit_name.setVisibility(View.GONE);
        single_button_name.setVisibility(View.VISIBLE);
        single_recycler.setVisibility(View.GONE);
        single_recycler_shade.setVisibility(View.GONE);
        single_layout.setVisibility(View.VISIBLE);
        
        
        
        // Each call replaces the previous single_edit listener, so it always saves into the entry
        // opened last.
        single_edit.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                closeKeyboard();
    
                // The entry is looked up by contents at its current index, which deletes may have
                // shifted.
                final int indexOf = single_arrayData.indexOf(item_JSONObject);
                final JSONObject jsonObject = single_arrayData.getJSONObject(indexOf);
    
        
                Log.e("修改之前---",jsonObject.toJSONString());
                Log.e("修改之前v1v1",item_JSONObject.toJSONString());
                
                // Only a new pick, marked by a non-empty product_id in the adapter, replaces id
                // and name. Remark and amount always come from the fields, so from here on the
                // amount is stored as a string.
                if (!singleAdapter.getProduct_id().equals("")) {
                    jsonObject.put("product_id",singleAdapter.getProduct_id());
                    jsonObject.put("product_name",singleAdapter.getProduct_name());
                    singleAdapter.setProduct_id("");
                    singleAdapter.setProduct_name("");
                }
        
                jsonObject.put("medicant_desc",single_beizhu.getText().toString());
                jsonObject.put("medicant_amount",single_sum.getText().toString());
    
                Log.e("修改之后---",jsonObject.toJSONString());
                Log.e("修改之后v1v1",item_JSONObject.toJSONString());
                Log.e("single_arrayData",single_arrayData.toJSONString());
    
    
                single_edit_name.setText("");
                single_button_name.setText("");
                single_beizhu.setText("");
                single_sum.setText("1");
    
                single_edit.setVisibility(View.GONE);
                single_cancel_edit.setVisibility(View.GONE);
                single_add.setVisibility(View.VISIBLE);
                single_cancel.setVisibility(View.VISIBLE);
                single_edit_name.setVisibility(View.GONE);
                single_button_name.setVisibility(View.VISIBLE);
                single_recycler.setVisibility(View.GONE);
                single_recycler_shade.setVisibility(View.GONE);
                single_layout.setVisibility(View.GONE);
            
    
                // The row at the same index is updated in place, so its listeners stay bound.
                View singleview = single_arrayView.get(indexOf);
                Button layout_single_button_name = singleview.findViewById(R.id.layout_single_button_name);
                TextView layout_single_sum = singleview.findViewById(R.id.layout_single_sum);
                TextView layout_single_beizhu = singleview.findViewById(R.id.layout_single_beizhu);
                Button layout_single_delete = singleview.findViewById(R.id.layout_single_delete);
    
                layout_single_button_name.setText(jsonObject.getString("product_name"));
                layout_single_sum.setText(jsonObject.getString("medicant_amount"));
                layout_single_beizhu.setText(jsonObject.getString("medicant_desc"));
    
            }
        });
        
    }
    
    /**
     * Builds one single row: tapping its name, amount or remark opens it for editing, and delete
     * removes it. The row is appended to single_arrayView last, so it matches the entry the caller
     * added to single_arrayData.
     */
    private void addSingleUI(final JSONObject item_JSONObject) {
    
    
        View inflate = LayoutInflater.from(this).inflate(R.layout.prescrbing2_item, null, false);
        Button layout_single_button_name = inflate.findViewById(R.id.layout_single_button_name);
        TextView layout_single_sum = inflate.findViewById(R.id.layout_single_sum);
        TextView layout_single_beizhu = inflate.findViewById(R.id.layout_single_beizhu);
        Button layout_single_delete = inflate.findViewById(R.id.layout_single_delete);
    
        layout_single_button_name.setText(item_JSONObject.getString("product_name"));
        layout_single_sum.setText(item_JSONObject.getString("medicant_amount"));
        layout_single_beizhu.setText(item_JSONObject.getString("medicant_desc"));
        
        // Delete takes the entry's current index and removes the view, the view-list item and the
        // data item at it.
        layout_single_delete.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
    
                Log.e("single_arrayData",single_arrayData.toJSONString());
                final int indexOf = single_arrayData.indexOf(item_JSONObject);
                Log.e("被删除的下标--","----"+indexOf);
                View single_view = single_arrayView.get(indexOf);
                single_addlayout.removeView(single_view);
                single_arrayView.remove(indexOf);
                single_arrayData.remove(indexOf);
    
                Log.e("single_arrayData",single_arrayData.toJSONString());
            }
        });
        layout_single_button_name.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                editSingleUI(item_JSONObject);
            }
        });
        layout_single_sum.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                editSingleUI(item_JSONObject);
            }
        });
        layout_single_beizhu.setOnClickListener(new qxClick<JSONObject>(item_JSONObject) {
            @Override
            public void onClick(View v, final JSONObject item_JSONObject) {
                editSingleUI(item_JSONObject);
            }
        });
        
        single_arrayView.add(inflate);
        single_addlayout.addView(inflate);
    }
    
    /**
     * Sets the single add action. A product must be held by singleAdapter and an amount filled in;
     * then a new entry is stored and its row appended.
     */
    private void add_Single() {
        single_add.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                
                // The pick is checked through the adapter's product_id, so a name that is typed
                // but not picked is refused.
                if (singleAdapter.getProduct_id().equals("")) {
                    qxToast.show(getThis(), "请从列表中选择药库中的药品");
                    return;
                }
                
                if (single_sum.getText().toString().equals("")) {
                    qxToast.show(getThis(), "请填写数量");
                    return;
                }
                
                closeKeyboard();
                // A new JSONObject is built from the adapter's id and name and the field values,
                // so later edits to the fields do not reach the stored entry.
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("product_id", singleAdapter.getProduct_id());
                jsonObject.put("medicant_desc", single_beizhu.getText().toString());
                jsonObject.put("medicant_amount", single_sum.getText().toString());
                jsonObject.put("product_name", singleAdapter.getProduct_name());
                single_arrayData.add(jsonObject);
                // The adapter's id and name are reset, so the next add needs a new pick.
                singleAdapter.setProduct_id("");
                singleAdapter.setProduct_name("");
                
                single_edit_name.setText("");
                single_button_name.setText("");
                single_beizhu.setText("");
                single_sum.setText("1");
                
                
                single_edit_name.setVisibility(View.GONE);
                single_button_name.setVisibility(View.VISIBLE);
                single_recycler.setVisibility(View.GONE);
                single_recycler_shade.setVisibility(View.GONE);
                single_layout.setVisibility(View.GONE);
                
                
                addSingleUI(jsonObject);
                Log.e("single_arrayData",single_arrayData.toJSONString());
            }
        });
    }
    
    
    /**
     * Wires the single panel: open and cancel, the name toggle, the search list and its shade. It
     * also creates single_arrayData and single_arrayView, which onCreate's preload needs before it
     * runs.
     */
    private void select_Single() {
        
        se_single.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                single_layout.setVisibility(View.VISIBLE);
            }
        });
        single_input.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                if (single_edit_name.getVisibility() == View.GONE) {
                    single_edit_name.setVisibility(View.VISIBLE);
                    single_button_name.setVisibility(View.GONE);
                } else if (single_edit_name.getVisibility() == View.VISIBLE) {
                    single_edit_name.setVisibility(View.GONE);
                    single_button_name.setVisibility(View.VISIBLE);
                }
            }
        });
        // Cancel only hides the panel; the fields and the adapter's pick are kept for the next
        // opening.
        single_cancel.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                closeKeyboard();
                single_layout.setVisibility(View.GONE);
            }
        });
        /////////遮罩
        single_layout.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                
            }
        });
    
        single_arrayData = new JSONArray();
        single_arrayView = new ArrayList<View>();
    
        // Unlike the herbs panel, this adapter gets the remark field rather than the amount field.
        singleAdapter.setName_button(single_button_name);
        singleAdapter.setName_edittext(single_edit_name);
        singleAdapter.setBeizhu_edittext(single_beizhu);
        singleAdapter.setSuper_recyclerview(single_recycler, single_recycler_shade);
    
    
        single_button_name.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                getSingleList();
            }
        });
        single_edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Searches by keyword only while the field has focus and when the text differs
                // from the adapter's picked product name.
                if (single_edit_focus) {
                    String value = s.toString();
                    if (!singleAdapter.getProduct_name().equals(value)) {
                        getSingleList(value);
                    }
                }
            }
        });
        single_edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                single_edit_focus = hasFocus;
                Log.e("onFocusChange", "-----" + hasFocus);
            
            }
        });
    
        single_recycler_shade.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View v, Object o) {
                single_recycler.setVisibility(View.GONE);
                single_recycler_shade.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Focus flag for single_edit_name, set by its focus listener.
     */
    private boolean single_edit_focus;
    
    
    /**
     * Requests the product list without a keyword.
     */
    private void getSingleList() {
        getSingleList(null);
    }
    
    
    /**
     * Posts the session key and, when given, the keyword. A reply longer than four characters is
     * parsed as the product list and shown with its shade; a shorter one, such as "[]", gives a
     * not-found toast.
     */
    private void getSingleList(String keyword) {
        Map<String, Object> datamMap = new HashMap<String, Object>();
        datamMap.put("session_key", qxApplication.getSession_key());
        if (keyword != null) {
            datamMap.put("keyword", keyword);
        }
        qxHttpUtils.build().post(datamMap, "/App_Prescript/Lists", new qxonSucceed(getThis()) {
            @Override
            public void onSuccess(JSONObject s, int i, String value) {
                if (value.length() > 4) {
                    JSONArray objects = JSONArray.parseArray(value);
                    singleAdapter.setData(objects);
                    singleAdapter.notifyDataSetChanged();
                
                    single_recycler.setVisibility(View.VISIBLE);
                    single_recycler_shade.setVisibility(View.VISIBLE);
                } else {
                    qxToast.show(Prescribing2.this, "没查询到这个药品");
                }
            }
            
            // Failures show nothing, and the search list keeps what it showed before.
            @Override
            public void onError(Call call, Exception e, int i) {
            
            }
        });
    }
    
    
    private void getHerbList() {
        getHerbList(null);
    }
    
    /**
     * Same flow as getSingleList against the herb endpoint; it sends herblimit and herbpage plus
     * an optional keyword, and adds no session key.
     */
    private void getHerbList(String keyword) {
        Map<String, Object> datamMap = new HashMap<String, Object>();
        datamMap.put("limit", herblimit);
        datamMap.put("page", herbpage);
        if (keyword != null) datamMap.put("keyword", keyword);
        qxHttpUtils.build().post(datamMap, "/App_Prescript/ListsHerb", new qxonSucceed(getThis()) {
            @Override
            public void onSuccess(JSONObject s, int i, String value) {
                if (value.length() > 4) {
                    JSONArray objects = JSONArray.parseArray(value);
                    herbsAdapter.setData(objects);
                    herbsAdapter.notifyDataSetChanged();
    
                    herbs_recycler.setVisibility(View.VISIBLE);
                    herbs_recycler_shade.setVisibility(View.VISIBLE);
                } else {
                    qxToast.show(Prescribing2.this, "没查询到这个草药");
                }
                
            }
            
            @Override
            public void onError(Call call, Exception e, int i) {
            
            }
        });
    }
    
    
    /**
     * Posts an empty map, so neither a session key nor a keyword is sent; the reply is handled as
     * in getSingleList.
     */
    private void getGroupList() {
    
        Map<String, Object> datamMap = new HashMap<String, Object>();
        qxHttpUtils.build().post(datamMap, "/App_Prescript/ListsPrescription", new qxonSucceed(getThis()) {
            @Override
            public void onSuccess(JSONObject s, int i, String value) {
                if (value.length() > 4) {
                    JSONArray objects = JSONArray.parseArray(value);
                    groupAdapter.setData(objects);
                    groupAdapter.notifyDataSetChanged();
    
                    group_recycler.setVisibility(View.VISIBLE);
                    group_recycler_shade.setVisibility(View.VISIBLE);
                } else {
                    qxToast.show(Prescribing2.this, "没查询到这个方剂");
                }
            }
        
            @Override
            public void onError(Call call, Exception e, int i) {
            
            }
        });
        
    }
    
    /**
     * Hides the soft keyboard from the focused view's window. It does nothing when the input
     * method is inactive or when no view with a window token has focus, which guards against
     * getCurrentFocus returning null.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() &&
                getCurrentFocus() != null &&
                getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    
    /**
     * Looks up every view of the three panels and gives each search list its adapter and a
     * vertical LinearLayoutManager; it must run before the select_ steps, which use these fields.
     */
    private void init() {
        
        clear_buttom = (Button) findViewById(R.id.clear_buttom);
        // Setting a click listener makes the button clickable, so it takes taps even though the
        // handler does nothing.
        clear_buttom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            
            }
        });
        
        se_single = (Button) findViewById(R.id.se_single);
        single_layout = (RelativeLayout) findViewById(R.id.single_layout);
        single_edit_name = (EditText) findViewById(R.id.single_edit_name);
        single_button_name = (Button) findViewById(R.id.single_button_name);
        single_input = (Button) findViewById(R.id.single_input);
        single_beizhu = (EditText) findViewById(R.id.single_beizhu);
        single_sum = (EditText) findViewById(R.id.single_sum);
        
        single_recycler = (RecyclerView) findViewById(R.id.single_recycler);
        single_recycler_shade = findViewById(R.id.single_recycler_shade);
        singleAdapter = new SingleAdapter();
        single_recycler.setAdapter(singleAdapter);
        LinearLayoutManager single_LinearLayoutManager = new LinearLayoutManager(this);
        single_recycler.setLayoutManager(single_LinearLayoutManager);
        
        single_add = (Button) findViewById(R.id.single_add);
        single_cancel = (Button) findViewById(R.id.single_cancel);
        single_edit = (Button) findViewById(R.id.single_edit);
        single_cancel_edit = (Button) findViewById(R.id.single_cancel_edit);
        single_addlayout = (LinearLayout) findViewById(R.id.single_addlayout);
        
        se_group = (Button) findViewById(R.id.se_group);
        group_layout = (RelativeLayout) findViewById(R.id.group_layout);
        group_edit_name = (EditText) findViewById(R.id.group_edit_name);
        group_button_name = (Button) findViewById(R.id.group_button_name);
        group_input = (Button) findViewById(R.id.group_input);
        group_beizhu = (EditText) findViewById(R.id.group_beizhu);
        group_sum = (EditText) findViewById(R.id.group_sum);
        
        group_recycler = (RecyclerView) findViewById(R.id.group_recycler);
        group_recycler_shade = findViewById(R.id.group_recycler_shade);
        // GroupAdapter is the only one of the three adapters built with a context.
        groupAdapter = new GroupAdapter(getThis());
        group_recycler.setAdapter(groupAdapter);
        LinearLayoutManager group_LinearLayoutManager = new LinearLayoutManager(this);
        group_recycler.setLayoutManager(group_LinearLayoutManager);
        
        group_add = (Button) findViewById(R.id.group_add);
        group_cancel = (Button) findViewById(R.id.group_cancel);
        group_edit = (Button) findViewById(R.id.group_edit);
        group_cancel_edit = (Button) findViewById(R.id.group_cancel_edit);
        group_addlayout = (LinearLayout) findViewById(R.id.group_addlayout);
        
        
        se_herbs = (Button) findViewById(R.id.se_herbs);
        herbs_layout = (RelativeLayout) findViewById(R.id.herbs_layout);
        herbs_edit_name = (EditText) findViewById(R.id.herbs_edit_name);
        herbs_button_name = (Button) findViewById(R.id.herbs_button_name);
        herbs_input = (Button) findViewById(R.id.herbs_input);
        herbs_sum = (EditText) findViewById(R.id.herbs_sum);
        
        herbs_recycler = (RecyclerView) findViewById(R.id.herbs_recycler);
        herbs_recycler_shade = findViewById(R.id.herbs_recycler_shade);
        herbsAdapter = new HerbsAdapter();
        herbs_recycler.setAdapter(herbsAdapter);
        LinearLayoutManager herbs_LinearLayoutManager = new LinearLayoutManager(this);
        herbs_recycler.setLayoutManager(herbs_LinearLayoutManager);
        
        herbs_add = (Button) findViewById(R.id.herbs_add);
        herbs_cancel = (Button) findViewById(R.id.herbs_cancel);
        herbs_edit = (Button) findViewById(R.id.herbs_edit);
        herbs_cancel_edit = (Button) findViewById(R.id.herbs_cancel_edit);
        herbs_addlayout = (LinearLayout) findViewById(R.id.herbs_addlayout);
        
    }
    
    @Override
    public int setContentViews() {
        return R.layout.prescribing2;
    }
    
    /**
     * Sets the finish button. It shows a progress dialog and starts the save chain: UpDataImage,
     * then KaiChuFang, then GaiChuFang for an existing prescription. The dialog is passed along so
     * each step can close it.
     */
    private void complete() {
        prescribing2_finish = (Button) findViewById(R.id.prescribing2_finish);
        prescribing2_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                final ProgressDialog dialog = qxProgress.show(getThis());
                final JSONArray dataArr = new JSONArray();
                
                UpDataImage(dataArr, dialog);
            
            }
        });
    }
    
    
    /**
     * Builds the request from a fresh parse of the cached "chufang" object, so every cached key is
     * sent along with the entries, the image name and the session key. The request is then posted
     * to the matching endpoint.
     */
    private void KaiChuFang(final JSONArray dataArr, final String imageName, final ProgressDialog dialog) {
        
        final JSONObject data_JSONObject = JSONObject.parseObject(ACache.get(this).getAsString("chufang"));
        String PrescriptUrl = "/App_Prescript/Prescript";
        
        
        // Empty lists are left out of the request rather than sent as empty arrays.
        if (single_arrayData.size() != 0) {
            data_JSONObject.put("medicant_data", single_arrayData);
        }
        if (group_arrayData.size() != 0) {
            data_JSONObject.put("dprescription_data", group_arrayData);
        }
    
        // The apply endpoint is used only on the create path; with a prescript_id the request goes
        // to UpdatePrescript and still carries apply_id.
        if (!apply_id.equals("")) {
            data_JSONObject.put("apply_id", apply_id);
            PrescriptUrl = "/App_Prescript/PrescriptApply";
        }
    
    
        // The upload's reply string becomes image_name; session_key is put last, so it replaces
        // any cached value under that key.
        data_JSONObject.put("image_name", imageName);
        data_JSONObject.put("session_key", qxApplication.getSession_key());
    
    
        // getInnerMap returns the map behind the JSON object, so the request carries exactly the
        // keys set above.
        Map<String, Object> datamMap = data_JSONObject.getInnerMap();
        if (datamMap.get("prescript_id") != null) {
            GaiChuFang(datamMap, dialog);
        
        
        } else {
            qxHttpUtils.build().post(datamMap, PrescriptUrl, new qxonSucceed(this, dialog) {
                @Override
                public void onSuccess(JSONObject s, int i, String info) {
                
                    // On success the cache entry is removed, so the next visit starts without this
                    // prescription.
                    ACache.get(Prescribing2.this).remove("chufang");
                    getDialog().dismiss();
                    qxToast.show(Prescribing2.this, "开具处方完成");
                    qxApplication.setPresription1s(1);
                
                    // For an apply, a marker string is cached under the PrescriptApply path as its
                    // key.
                    if (!apply_id.equals("")) {
                        ACache.get(Prescribing2.this).put("/App_Prescript/PrescriptApply", "开具处方完成");
                    }
                    Prescribing2.this.finish();
                }
            
                @Override
                public void onError(Call call, Exception e, int i) {
                    // On error the dialog closes, while the screen stays open with its entries and
                    // the cache is kept.
                    getDialog().dismiss();
                    qxToast.show(Prescribing2.this, "网络环境异常");
                }
            });
            
        }
        
        
    }
    
    
    /**
     * Posts the prepared map to the update endpoint. On success it clears the cache and closes the
     * screen as the create path does, with its own toast.
     */
    private void GaiChuFang(Map<String, Object> datamMap, ProgressDialog dialog) {
        qxHttpUtils.build().post(datamMap, "/App_Prescript/UpdatePrescript", new qxonSucceed(getThis(), dialog) {
            @Override
            public void onSuccess(JSONObject s, int i, String info) {
            
                ACache.get(Prescribing2.this).remove("chufang");
                getDialog().dismiss();
                qxToast.show(Prescribing2.this, "修改处方完成");
                qxApplication.setPresription1s(1);
                Prescribing2.this.finish();
            }
        
            @Override
            public void onError(Call call, Exception e, int i) {
                getDialog().dismiss();
                qxToast.show(Prescribing2.this, "网络环境异常");
            }
        });
        
        
    }
    
    /**
     * Writes the bitmap as a JPEG at quality 100 to one fixed file in external storage and returns
     * that file; each call overwrites the previous signature.
     */
    public File getFile(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + "qxyl_signature_" + "signature" + ".jpg");
        try {
            // createNewFile returns false when the file already exists, but FileOutputStream then
            // truncates it, so no old bytes remain.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            // The bytes are copied from an in-memory stream in 100 KB chunks until read returns
            // -1.
            InputStream is = new ByteArrayInputStream(bos.toByteArray());
            int len = 0;
            byte[] buffer = new byte[1024 * 100];
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }
    
    /**
     * Holds a snapshot of the single panel's visibility flags and texts, which upDataUI applies.
     * The defaults match the state the single edit save leaves, with the amount at 1.
     */
    private class Data {
        
        private boolean single_editis = false;
        private boolean single_cancel_editis = false;
        private boolean single_addis = true;
        private boolean single_cancelis = true;
        private boolean single_edit_nameis = false;
        private boolean single_button_nameis = true;
        private boolean single_recycleris = false;
        private boolean single_layoutis = false;
    
        private String single_edit_nametext = "";
        private String single_button_nametext = "";
        private String single_beizhutext = "";
        private String single_sumtext = "1";
        
        
        /**
         * Applies every flag and text to the single panel's views; the search list's shade is not
         * among them.
         */
        private void upDataUI() {
            reView(single_edit, single_editis);
            reView(single_cancel_edit, single_cancel_editis);
            reView(single_add, single_addis);
            reView(single_cancel, single_cancelis);
            reView(single_edit_name, single_edit_nameis);
            reView(single_button_name, single_button_nameis);
            reView(single_recycler, single_recycleris);
            reView(single_layout, single_layoutis);
            single_edit_name.setText(single_edit_nametext);
            single_button_name.setText(single_button_nametext);
            single_beizhu.setText(single_beizhutext);
            single_sum.setText(single_sumtext);
            
        }
        
        /**
         * true shows the view; false sets it GONE, never INVISIBLE.
         */
        private void reView(View view, boolean is) {
            if (is) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        
    }
    
    
    /**
     * Uploads the doctor's signature (doctor_sign of the cached Doctorinfo) as the prescription's
     * image, then sends the prescription with the name the upload replies with.
     */
    private void UpDataImage(final JSONArray dataArr, final ProgressDialog dialog) {
        // The doctor info is read from the cache under "Doctorinfo", and its doctor_sign value is
        // what Glide loads.
        Doctorinfo doctorinfo = (Doctorinfo) ACache.get(this).getAsObject("Doctorinfo");
        // Glide loads asynchronously, so the upload starts in onResourceReady once the bitmap is
        // decoded.
        Glide.with(this).asBitmap().load(doctorinfo.getDoctor_sign()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("session_key", qxApplication.getSession_key());
                // The bitmap is written by getFile and posted with the session key; the dialog
                // given to qxonSucceed is the one that KaiChuFang and the error handler close.
                qxHttpUtils.build().postFile(map, "/App_Prescript/Upload", new qxonSucceed(getThis(), dialog) {
                    @Override
                    public void onSuccess(JSONObject s, int i, String imageName) {
                        // The reply string is used as the image name sent with the prescription.
                        KaiChuFang(dataArr, imageName, getDialog());
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        getDialog().dismiss();
                        qxToast.show(Prescribing2.this, "网络环境异常");
                    }
                }, getFile(resource));
            }

            // If the signature cannot be loaded, the dialog closes, nothing is sent and no message
            // is shown.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                dialog.dismiss();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
    
    
}
