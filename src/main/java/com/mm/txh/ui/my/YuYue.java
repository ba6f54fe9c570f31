/*
 * Lets a user set, for today and the six days after it, whether a morning and an afternoon slot
 * are open and how many each takes, then posts that schedule to the server. init fills the date
 * and weekday labels and collects seven views per list, so index i in every list and in n_canshu
 * means the same day. getList fetches the saved records and builds newarray with one object per
 * day, using a server record when its date matches and defaults otherwise; RefreshUI then draws
 * it. The row clicks flip the open flags and redraw, the text watchers copy typed counts into
 * newarray, and submit fills blank counts and posts the whole array.
 */
package com.mm.txh.ui.my;

import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class YuYue extends BaseActivity {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Calendar numbers Sunday 1 through Saturday 7, so
     * Sunday maps to index 0.
     */
    private String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Each of these lists is filled by init with exactly seven views in day order, matching the
     * order of n_canshu and newarray.
     */
    private ArrayList<TextView> riqiList, xingqiList;
    private ArrayList<ImageView> shangwuimg, xiawuimg;
    private ArrayList<EditText> shangwutext, xiawutext;
    private ArrayList<RelativeLayout> shangwulayout, xiawulayout;
    private Button tijiaobutton;
    /**
     * Holds yyyy-MM-dd strings for today and the next six days, set by init; each is the
     * appointment_at key of one day and is matched against server records.
     */
    private String[] n_canshu = {"", "", "", "", "", "", ""};
    /**
     * One JSON object per day, index-aligned with every view list. It is assigned only in
     * getList's success callback; the click handlers, text watchers and submit all index into it
     * and do nothing while it is null.
     */
    private JSONArray newarray;

    @Override
    public void onCreate() {
        // init must come first because getList, addListener and postList all index the lists it
        // fills. getList only starts a request, so both listener setups run before newarray
        // exists, which is why each handler checks it for null.
        setTitles("预约设置");
        setBack();

        init();
        getList();
        addListener();
        postList();

    }

    private void postList() {
        tijiaobutton = (Button) findViewById(R.id.tijiaobutton);
        tijiaobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (newarray == null) {
                    return;
                }
                // Reads the profile cached under the key "Doctorinfo".
                Doctorinfo mDoctorinfo = (Doctorinfo) ACache.get(YuYue.this).getAsObject("Doctorinfo");
                // Submitting is blocked while no profile is cached or its fee parses to zero; a fee
                // string that is not a number makes Float.parseFloat throw.
                float price = mDoctorinfo == null ? 0 : Float.parseFloat(mDoctorinfo.getApp_fee());
                if (price != 0) {
                    // The dialog is handed to qxonSucceed, and both callbacks dismiss it through
                    // getDialog().
                    final ProgressDialog dialog = new ProgressDialog(getThis());
                    dialog.show();
                    Map<String, String> map = new HashMap<>();
                    map.put("session_key", qxApplication.getSession_key());
                    // The watchers have already copied typed text, so this pass mainly turns blank
                    // fields into "10", the same default getList uses. It writes every day's count
                    // whether or not that slot is open, and a hidden field keeps whatever text it
                    // last held.
                    for (int i = 0; i < shangwutext.size(); i++) {
                        String num = shangwutext.get(i).getText().toString();
                        if (num.equals("")) {
                            newarray.getJSONObject(i).put("fore_num", "10");
                        } else {
                            newarray.getJSONObject(i).put("fore_num", num);
                        }
                    }
                    for (int i = 0; i < xiawutext.size(); i++) {
                        String num = xiawutext.get(i).getText().toString();
                        if (num.equals("")) {
                            newarray.getJSONObject(i).put("after_num", "10");
                        } else {
                            newarray.getJSONObject(i).put("after_num", num);
                        }
                    }
                    // apply carries all seven day objects, closed days included, as one JSON
                    // string.
                    map.put("apply", newarray.toJSONString());
                    // On success the screen shows a toast and closes; on error only the dialog is
                    // dismissed, so the user stays on the screen and can submit again.
                    qxHttpUtils.build().post(map, "/App_Doctor/AddAppointment", new qxonSucceed(getThis(), dialog) {
                        @Override
                        public void onSuccess(JSONObject jsonObject, int id, String body) {
                            qxToast.show(getThis(), "操作成功");
                            getDialog().dismiss();
                            finish();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            getDialog().dismiss();
                        }
                    });

                } else {
                    qxToast.show(getThis(), "请先设置预约价格");
                }


            }
        });
    }

    private void addListener() {
        // The new flag is taken from the checkmark's visibility rather than from the JSON value;
        // RefreshUI keeps the two in step, so a visible mark means "1" and the click stores "0".
        for (int i = 0; i < shangwulayout.size(); i++) {
            shangwulayout.get(i).setOnClickListener(new yClickListener(i) {
                @Override
                void onClick(View v, int sub) {
                    if (shangwuimg.get(sub).getVisibility() == View.VISIBLE) {
                        //是1 就需要设置为0
                        newarray.getJSONObject(sub).put("fore", "0");
                    } else {
                        newarray.getJSONObject(sub).put("fore", "1");
                    }
                    // Redraws all seven days. Opening a slot makes RefreshUI call setText with the
                    // stored count, which fires that field's watcher and writes the same value
                    // back.
                    RefreshUI();
                }
            });
        }
        for (int i = 0; i < xiawulayout.size(); i++) {
            xiawulayout.get(i).setOnClickListener(new yClickListener(i) {
                @Override
                void onClick(View v, int sub) {
                    if (xiawuimg.get(sub).getVisibility() == View.VISIBLE) {
                        //是1 就需要设置为0
                        newarray.getJSONObject(sub).put("after", "0");
                    } else {
                        newarray.getJSONObject(sub).put("after", "1");
                    }
                    RefreshUI();
                }
            });
        }
        // Each edit stores the raw text with no numeric check, so clearing a field stores an empty
        // string until submit replaces it with "10". Edits made before newarray exists are dropped
        // by yTextWatcher.
        for (int i = 0; i < shangwutext.size(); i++) {
            shangwutext.get(i).addTextChangedListener(new yTextWatcher(i) {
                @Override
                void afterTextChanged(Editable s, JSONObject mJSONObject, int sub) {
                    newarray.getJSONObject(sub).put("fore_num", s.toString());
                }
            });
        }
        for (int i = 0; i < xiawutext.size(); i++) {
            xiawutext.get(i).addTextChangedListener(new yTextWatcher(i) {
                @Override
                void afterTextChanged(Editable s, JSONObject mJSONObject, int sub) {
                    newarray.getJSONObject(sub).put("after_num", s.toString());
                }
            });
        }
    }

    private void getList() {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        // The response body is parsed directly, not the jsonObject argument, since it is expected
        // to be an array of appointment records.
        qxHttpUtils.build()
                .post(map, "/App_Doctor/FindOneDoctorAllAppointment", new qxonSucceed(getThis()) {
                    @Override
                    public void onSuccess(JSONObject jsonObject, int id, String body) {
                        JSONArray array = null;
                        // A body of at most four characters is taken as having no records;
                        // anything longer must parse as a JSON array.
                        if (body.length() > 4) {
                            array = JSONArray.parseArray(body);
                        } else {
                            array = new JSONArray();
                        }

                        newarray = new JSONArray();

                        Doctorinfo mDoctorinfo = (Doctorinfo) ACache.get(YuYue.this).getAsObject("Doctorinfo");

                        // Builds exactly seven objects in n_canshu order. Each starts with both
                        // slots closed ("0") and both counts at "10".
                        for (int i = 0; i < 7; i++) {
                            JSONObject mJSONObject = new JSONObject();
                            mJSONObject.put("appointment_at", n_canshu[i]);
                            mJSONObject.put("after", "0");
                            mJSONObject.put("after_num", "10");
                            mJSONObject.put("fore", "0");
                            mJSONObject.put("fore_num", "10");
                            for (int j = 0; j < array.size(); j++) {
                                // A record whose appointment_at equals the day's date replaces the
                                // default whole. For example, a record for the third date becomes
                                // newarray's element 2. RefreshUI later reads fore and after from
                                // it, so it must hold those keys.
                                if (array.getJSONObject(j).getString("appointment_at").equals(n_canshu[i])) {
                                    mJSONObject = array.getJSONObject(j);
                                    // These four fields are stripped, so the array sent back on
                                    // submit carries none of them.
                                    mJSONObject.remove("app_fee");
                                    mJSONObject.remove("appointment_id");
                                    mJSONObject.remove("hospital_id");
                                    mJSONObject.remove("doctor_id");
                                    // Removing the match shrinks array for the days still to be
                                    // checked. Records whose date is outside the seven days never
                                    // match and are left out of newarray.
                                    array.remove(j);
                                    Log.e("", "");
                                }
                            }
                            newarray.add(mJSONObject);
                        }
                        Log.e("", "");
                        // The first draw happens only here, once newarray holds all seven days.
                        RefreshUI();
                    }

                    // A failed load is shown and leaves newarray unassigned and the rows at their
                    // layout defaults.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        qxToast.show(getThis(), "网络环境异常");
                    }
                });
    }

    /**
     * Needs a non-null newarray. It is called only from the getList success callback and from
     * click handlers that yClickListener runs only once newarray exists.
     */
    private void RefreshUI() {
        for (int i = 0; i < newarray.size(); i++) {
            // An open slot shows its checkmark and its count field, filled with the stored count.
            // A closed slot hides the checkmark with GONE but makes the field INVISIBLE, so the
            // field keeps its space and its text is not cleared.
            if (newarray.getJSONObject(i).getString("fore").equals("1")) {
                shangwuimg.get(i).setVisibility(View.VISIBLE);
                shangwutext.get(i).setVisibility(View.VISIBLE);
                shangwutext.get(i).setText(newarray.getJSONObject(i).getString("fore_num"));
            } else {
                shangwuimg.get(i).setVisibility(View.GONE);
                shangwutext.get(i).setVisibility(View.INVISIBLE);
            }

            if (newarray.getJSONObject(i).getString("after").equals("1")) {
                xiawuimg.get(i).setVisibility(View.VISIBLE);
                xiawutext.get(i).setVisibility(View.VISIBLE);
                xiawutext.get(i).setText(newarray.getJSONObject(i).getString("after_num"));
            } else {
                xiawuimg.get(i).setVisibility(View.GONE);
                xiawutext.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void init() {
        riqiList = new ArrayList<>();
        xingqiList = new ArrayList<>();
        riqiList.add((TextView) findViewById(R.id.riqi1));
        riqiList.add((TextView) findViewById(R.id.riqi2));
        riqiList.add((TextView) findViewById(R.id.riqi3));
        riqiList.add((TextView) findViewById(R.id.riqi4));
        riqiList.add((TextView) findViewById(R.id.riqi5));
        riqiList.add((TextView) findViewById(R.id.riqi6));
        riqiList.add((TextView) findViewById(R.id.riqi7));
        xingqiList.add((TextView) findViewById(R.id.xingqi1));
        xingqiList.add((TextView) findViewById(R.id.xingqi2));
        xingqiList.add((TextView) findViewById(R.id.xingqi3));
        xingqiList.add((TextView) findViewById(R.id.xingqi4));
        xingqiList.add((TextView) findViewById(R.id.xingqi5));
        xingqiList.add((TextView) findViewById(R.id.xingqi6));
        xingqiList.add((TextView) findViewById(R.id.xingqi7));
        Date date = new Date();
        // Both formats use the device's default time zone. MM-dd is the short label on screen;
        // yyyy-MM-dd is the key sent to and matched against the server.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        SimpleDateFormat yyyy_MM_dd = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < 7; i++) {
            riqiList.get(i).setText(sdf.format(date));
            n_canshu[i] = yyyy_MM_dd.format(date);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // For example, a Wednesday has DAY_OF_WEEK 4, giving index 3 and the label "周三".
            int index = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            xingqiList.get(i).setText(weekDays[index]);
            long newtime = date.getTime();
            // Steps forward one day by adding 86,400,000 ms (1000*60*60*24, which fits in an int)
            // to the same Date object, so each pass formats the next day.
            newtime += 1000 * 60 * 60 * 24;
            date.setTime(newtime);
        }

        shangwuimg = new ArrayList<>();
        xiawuimg = new ArrayList<>();
        shangwutext = new ArrayList<>();
        xiawutext = new ArrayList<>();
        shangwulayout = new ArrayList<>();
        xiawulayout = new ArrayList<>();

        shangwuimg.add((ImageView) findViewById(R.id.ishangwu01));
        shangwuimg.add((ImageView) findViewById(R.id.ishangwu02));
        shangwuimg.add((ImageView) findViewById(R.id.ishangwu03));
        shangwuimg.add((ImageView) findViewById(R.id.ishangwu04));
        shangwuimg.add((ImageView) findViewById(R.id.ishangwu05));
        shangwuimg.add((ImageView) findViewById(R.id.ishangwu06));
        shangwuimg.add((ImageView) findViewById(R.id.ishangwu07));

        xiawuimg.add((ImageView) findViewById(R.id.ixiawu01));
        xiawuimg.add((ImageView) findViewById(R.id.ixiawu02));
        xiawuimg.add((ImageView) findViewById(R.id.ixiawu03));
        xiawuimg.add((ImageView) findViewById(R.id.ixiawu04));
        xiawuimg.add((ImageView) findViewById(R.id.ixiawu05));
        xiawuimg.add((ImageView) findViewById(R.id.ixiawu06));
        xiawuimg.add((ImageView) findViewById(R.id.ixiawu07));


        shangwutext.add((EditText) findViewById(R.id.tshangwu01));
        shangwutext.add((EditText) findViewById(R.id.tshangwu02));
        shangwutext.add((EditText) findViewById(R.id.tshangwu03));
        shangwutext.add((EditText) findViewById(R.id.tshangwu04));
        shangwutext.add((EditText) findViewById(R.id.tshangwu05));
        shangwutext.add((EditText) findViewById(R.id.tshangwu06));
        shangwutext.add((EditText) findViewById(R.id.tshangwu07));
        // Turns off long-press and text selection on the morning count fields; the afternoon
        // fields get the same below.
        for (int i = 0; i < shangwutext.size(); i++) {
            shangwutext.get(i).setLongClickable(false);
            shangwutext.get(i).setTextIsSelectable(false);
        }


        xiawutext.add((EditText) findViewById(R.id.txiawu01));
        xiawutext.add((EditText) findViewById(R.id.txiawu02));
        xiawutext.add((EditText) findViewById(R.id.txiawu03));
        xiawutext.add((EditText) findViewById(R.id.txiawu04));
        xiawutext.add((EditText) findViewById(R.id.txiawu05));
        xiawutext.add((EditText) findViewById(R.id.txiawu06));
        xiawutext.add((EditText) findViewById(R.id.txiawu07));
        for (int i = 0; i < xiawutext.size(); i++) {
            xiawutext.get(i).setLongClickable(false);
            xiawutext.get(i).setTextIsSelectable(false);
        }

        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout01));
        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout02));
        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout03));
        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout04));
        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout05));
        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout06));
        shangwulayout.add((RelativeLayout) findViewById(R.id.shangwulayout07));

        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout01));
        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout02));
        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout03));
        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout04));
        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout05));
        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout06));
        xiawulayout.add((RelativeLayout) findViewById(R.id.xiawulayout07));
    }

    @Override
    public int setContentViews() {
        // The layout must contain every id looked up in init, or the lists would hold nulls that
        // later calls dereference.
        return R.layout.yuyue;
    }

    /**
     * A TextWatcher bound to one day index. Only afterTextChanged acts: it passes the edited text,
     * that day's JSON object and the index to the abstract overload, and it drops the edit while
     * newarray is still null.
     */
    abstract class yTextWatcher implements TextWatcher {
        private int value;

        yTextWatcher(int value) {
            this.value = value;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (newarray != null) {
                afterTextChanged(s, newarray.getJSONObject(value), value);
            }
        }

        abstract void afterTextChanged(Editable s, JSONObject mJSONObject, int sub);
    }

    /**
     * A click listener bound to one day index. It forwards to the abstract onClick with that
     * index, and only once newarray exists, so taps made before the first successful load do
     * nothing.
     */
    abstract class yClickListener implements View.OnClickListener {
        private int sub;

        public yClickListener(int sub) {
            this.sub = sub;

        }

        @Override
        public void onClick(View v) {
            if (newarray != null) {
                onClick(v, sub);
            }
        }

        abstract void onClick(View v, int sub);
    }
}
