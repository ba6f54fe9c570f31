/*
 * Drives a doctor's home screen. It loads the doctor profile and uses it to set the
 * online-consultation switch, fetch a call signature and list the phone-category sub-accounts,
 * whose switches post open/closed state to the server. Socket events from the application object
 * and a 60-second timer both reach the views only as messages to MyHandler. MyHandler fills the
 * incoming-patient card, arms the video-call button and refreshes today's phone-appointment slot
 * counts. onDestroyView detaches the socket callback and cancels the timer that onCreateView
 * started.
 */
package com.mm.txh.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseFragment;
import com.mm.txh.base.BaseFragmentActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.login.LoginkeyActivity;
import com.mm.txh.ui.my.YuYue;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.utils.Utils;
import com.mm.txh.video.RTCActivity;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

public class index extends BaseFragment {
    // TRTC SDKAppID（占位）
    private static final int SDK_APP_ID = 0;

    /**
     * Each category row is made visible only when ListDoctor returns a sub-account with the
     * matching name.
     */
    private RelativeLayout dianhuafp_layout, yinhuansb_layout, zhiyuanfw_layout, yuanchengjw_layout, yiqingfk_layout, xiaofangxc_layout;
    private TextView now_timetext, next_timetext, now_strtext, next_strtext;
    private TextView wenzheng, now_porson, next_porson, so_name, so_time, so_age, waitmsg;
    private ImageView so_image;
    /**
     * aSwitch controls the doctor's own consultation state; the other six each control one phone
     * category listed in tcmap.
     */
    private Switch aSwitch, yiqingfk, xiaofangxc, dianhuafp, yinhuansb, zhiyuanfw, yuanchengjw;
    /**
     * Set by getUserSig from the cached profile; its room and doctor id become extras for
     * RTCActivity.
     */
    private Doctorinfo doctorinfo;
    private RelativeLayout OFF, to_phonelist, so_type, toVedio;
    private MyHandler myHandler;
    /**
     * Stays null until GenSig succeeds; the video button refuses to start a call while it is null.
     */
    private String userSig;
    /**
     * Maps category name to sub-account doctor_id; rebuilt on each ListDoctor success and read by
     * openLine.
     */
    private HashMap<String, String> tcmap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.index, container, false);
        // init must run first because it assigns aSwitch, the text views and myHandler used below.
        init(root);
        // setChecked also fires this listener when the state changes, so the Profile response
        // setting the switch to "1" connects the socket and posts is_read=1 as well.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Utils.checkNet(getActivity())) {
                    ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    // Going online turns on the application's read flag and opens the socket
                    // before telling the server; going offline does the reverse.
                    if (isChecked) {
                        getqxApplication().setIs_read(true);
                        progressDialog.show();
                        getqxApplication().getSocketClient("index");
                        getqxApplication().w_conn();
                        wenzheng.setText("当前状态：在线");
                        isOpen("1", progressDialog);

                    } else {
                        getqxApplication().setIs_read(false);
                        progressDialog.show();
                        // w_null runs in finally so the socket reference is cleared even when
                        // closing throws.
                        try {
                            getqxApplication().w_close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            getqxApplication().w_null();
                        }
                        wenzheng.setText("当前状态：离线");
                        isOpen("0", progressDialog);
                    }
                } else {
                    qxToast.show(getActivity(), "请检查您的网络!");
                }
            }
        });
        // With no session key the fragment opens the login screen and finishes its activity; no
        // request, callback or timer is set up.
        if (qxApplication.getSession_key() == null) {
            startActivity(new Intent(getActivity(), LoginkeyActivity.class));
            getActivity().finish();
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("session_key", qxApplication.getSession_key());
            qxHttpUtils.build().post(map, "/App_Doctor/Profile", new qxonSucceed(getActivity(), qxProgress.show(getContext(), "获取医生信息中..")) {
                @Override
                public void onSuccess(JSONObject jsonObject, int status, String message) {
                    // A message of four characters or fewer is treated as no profile data.
                    if (message.length() > 4) {
                        Doctorinfo doctorinfo = JSONObject.parseObject(message, Doctorinfo.class);
                        // The profile is cached before getUserSig runs, because getUserSig reads
                        // it back from the cache.
                        ACache.get(getActivity()).put("Doctorinfo", doctorinfo);
                        getUserSig();
                        getlistDo();
                        getDialog().dismiss();
                        // Only "0" or "1" change the switch; any other value leaves it as it is
                        // and fires no listener.
                        if (doctorinfo.getIs_read().equals("0")) {
                            aSwitch.setChecked(false);
                        } else if (doctorinfo.getIs_read().equals("1")) {
                            aSwitch.setChecked(true);
                        }
                    } else {
                        getDialog().dismiss();
                        qxToast.show(getActivity(), "医生信息缺失，或者该账号不是医生");
                    }
                }

                @Override
                public void onError(Call call, Exception e, int statusCode) {
                    getDialog().dismiss();
                }
            });
            // Registers the socket callback after the profile request is sent; the Profile
            // response may arrive later.
            setUpdata_UI();
            // Every 60 seconds the task posts a message with arg2 = 60, which makes MyHandler call
            // getPhoneInfo.
            ThreadUtils.executeByCachedAtFixRate(phonelist_task, 60, TimeUnit.SECONDS);
        }
        return root;
    }

    private void setUpdata_UI() {
        // up_ui may be called off the main thread, so the payload and its type code go through
        // myHandler instead of touching views here.
        getqxApplication().setUi(new qxApplication.w_Updata_UI() {
            @Override
            public void up_ui(JSONObject jsonObject, int what) {
                Message message = Message.obtain();
                message.arg1 = what;
                message.obj = jsonObject;
                myHandler.sendMessage(message);
            }
        });
    }

    /**
     * 初始化ui
     */
    private void init(View root) {
        RelativeLayout index_manage = root.findViewById(R.id.index_manage);
        // Goto and toIntent are both given a row and a target screen; the names passed to toIntent
        // are its page titles.
        Goto(index_manage, getContext(), RemindPersonList.class);//随访提醒
        RelativeLayout index_prescription = root.findViewById(R.id.index_prescription);
        ((BaseFragmentActivity) getActivity()).toIntent(index_prescription, getActivity(), Prescription1.class, "电子处方");
        RelativeLayout yuyueguanli = root.findViewById(R.id.yuyuegl);
        Goto(yuyueguanli, getContext(), YuyueList.class);
        RelativeLayout yuyueset = root.findViewById(R.id.yuyueset);
        Goto(yuyueset, getContext(), YuYue.class);
        RelativeLayout index_applyfor = root.findViewById(R.id.index_applyfor);
        ((BaseFragmentActivity) getActivity()).toIntent(index_applyfor, getActivity(), ApplyFor.class, "申请购药");
        aSwitch = root.findViewById(R.id.switch1);
        OFF = root.findViewById(R.id.OFF);
        OFF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the alert sound and clears the patient card before opening the waiting
                // list.
                getqxApplication().stopPlayFromRawFile();
                upVideoMsg();
                Intent intent = new Intent(getActivity(), WaitList.class);
                startActivity(intent);
            }
        });


        so_image = root.findViewById(R.id.so_image);
        so_name = root.findViewById(R.id.so_name);
        so_time = root.findViewById(R.id.so_time);
        so_age = root.findViewById(R.id.so_age);
        so_type = root.findViewById(R.id.so_type);
        wenzheng = root.findViewById(R.id.wenzheng);
        now_timetext = root.findViewById(R.id.now_timetext);
        now_porson = root.findViewById(R.id.now_porson);
        now_strtext = root.findViewById(R.id.now_strtext);
        next_timetext = root.findViewById(R.id.next_timetext);
        next_porson = root.findViewById(R.id.next_porson);
        next_strtext = root.findViewById(R.id.next_strtext);
        to_phonelist = root.findViewById(R.id.to_phonelist);


        yiqingfk = root.findViewById(R.id.yiqingfk);//疫情防控
        xiaofangxc = root.findViewById(R.id.xiaofangxc);//消防宣传
        dianhuafp = root.findViewById(R.id.dianhuazp);//电话防骗
        yinhuansb = root.findViewById(R.id.yinhuansb);//隐患上报
        zhiyuanfw = root.findViewById(R.id.zhiyuanfw);//志愿服务
        yuanchengjw = root.findViewById(R.id.yuanchengjw);//远程居务
        yiqingfk.setOnCheckedChangeListener(new TCswListener("疫情防控"));//疫情防控
        xiaofangxc.setOnCheckedChangeListener(new TCswListener("消防宣传"));//消防宣传
        dianhuafp.setOnCheckedChangeListener(new TCswListener("电话防骗"));//电话防骗
        yinhuansb.setOnCheckedChangeListener(new TCswListener("隐患上报"));//隐患上报
        zhiyuanfw.setOnCheckedChangeListener(new TCswListener("志愿服务"));//志愿服务
        yuanchengjw.setOnCheckedChangeListener(new TCswListener("远程居务"));//远程居务


        yiqingfk_layout = root.findViewById(R.id.yiqingfk_layout);//疫情防控布局
        xiaofangxc_layout = root.findViewById(R.id.xiaofangxc_layout);//消防宣传布局
        dianhuafp_layout = root.findViewById(R.id.dianhuazp_layout);//电话防骗布局
        yinhuansb_layout = root.findViewById(R.id.yinhuansb_layout);//隐患上报布局
        zhiyuanfw_layout = root.findViewById(R.id.zhiyuanfw_layout);//志愿服务布局
        yuanchengjw_layout = root.findViewById(R.id.yuanchengjw_layout);//远程居务布局
        toVedio = root.findViewById(R.id.mytest111);
        waitmsg = root.findViewById(R.id.waitmsg);

        // Created inside onCreateView, so this Handler uses the main thread's looper and its
        // handleMessage can update views.
        myHandler = new MyHandler();

        to_phonelist.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View view, Object obj) {
                Intent intent = new Intent(getActivity(), Phonelist.class);
                startActivity(intent);
            }
        });

    }

    //医生 等待接诊状态（获取是否有问诊信息）
    private void getWaitData() {
        Map<String, String> map = new HashMap<>();
        // Without a session key no request is sent and the waiting notice stays as it was.
        if (qxApplication.getSession_key() == null) {
            return;
        }
        map.put("session_key", qxApplication.getSession_key());
        qxHttpUtils.build().post(map, "/App_Prescript/OneVideo", new qxonSucceed(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject, int status, String message) {
                // Any reply longer than four characters counts as a waiting patient; otherwise the
                // notice is cleared.
                if (message.length() > 4) {
                    waitmsg.setText("您有新的患者");
                } else {
                    waitmsg.setText("");
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                Log.i("","");
            }
        });
    }

    @Override
    public void onResume() {
        Log.e("indexFragment", "----------onResume----------");
        super.onResume();
        // Re-checks for waiting patients each time the fragment returns to the foreground.
        getWaitData();
    }

    /**
     * 获取userSig
     */
    private void getUserSig() {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        // Reads back the profile cached by the Profile callback; if none is cached the doctor is
        // told to log in again and no request is sent.
        doctorinfo = (Doctorinfo) ACache.get(getActivity()).getAsObject("Doctorinfo");
        if (doctorinfo != null) {
            map.put("userID", doctorinfo.getDoctor_id());
            qxHttpUtils.build().post(map, "/App_Prescript/GenSig", new qxonSucceed(getActivity()) {
                @Override
                public void onSuccess(JSONObject jsonObject, int status, String message) {
                    // The whole reply message is kept as the signature for the video SDK.
                    userSig = message;//获取userSig
                }

                @Override
                public void onError(Call call, Exception e, int statusCode) {
                }
            });
        } else {
            qxToast.show(getActivity(), "ID缺失，请重新登录");
        }
    }


    /**
     * 获取电话分类医生
     */

    private void getlistDo() {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        map.put("hospital_id", "b95d7c1afc184919ab6404bd5064290c");
        qxHttpUtils.build().post(map, "/App_Doctor/ListDoctor", new qxonSucceed(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject, int status, String message) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // The map is replaced before the loop, so a category switch fired by setChecked in
                // a later iteration already finds its own id.
                tcmap = new HashMap<String, String>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject data = jsonArray.getJSONObject(i);
                    String doctor_name = data.getString("doctor_name");
                    String doctor_id = data.getString("doctor_id");
                    tcmap.put(doctor_name, doctor_id);
                    // Names other than the six known categories are still stored in tcmap but have
                    // no switch or row.
                    if (doctor_name.equals("疫情防控")) {
                        // As with the main switch, setChecked fires TCswListener when the state
                        // changes, which posts that state back through openLine.
                        if (data.getString("is_read").equals("0")) {
                            yiqingfk.setChecked(false);
                        } else if (data.getString("is_read").equals("1")) {
                            yiqingfk.setChecked(true);
                        }
                        yiqingfk_layout.setVisibility(View.VISIBLE);
                    } else if (doctor_name.equals("消防宣传")) {
                        if (data.getString("is_read").equals("0")) {
                            xiaofangxc.setChecked(false);
                        } else if (data.getString("is_read").equals("1")) {
                            xiaofangxc.setChecked(true);
                        }
                        xiaofangxc_layout.setVisibility(View.VISIBLE);
                    } else if (doctor_name.equals("电话防骗")) {
                        if (data.getString("is_read").equals("0")) {
                            dianhuafp.setChecked(false);
                        } else if (data.getString("is_read").equals("1")) {
                            dianhuafp.setChecked(true);
                        }
                        dianhuafp_layout.setVisibility(View.VISIBLE);
                    } else if (doctor_name.equals("隐患上报")) {
                        if (data.getString("is_read").equals("0")) {
                            yinhuansb.setChecked(false);
                        } else if (data.getString("is_read").equals("1")) {
                            yinhuansb.setChecked(true);
                        }
                        yinhuansb_layout.setVisibility(View.VISIBLE);
                    } else if (doctor_name.equals("志愿服务")) {
                        if (data.getString("is_read").equals("0")) {
                            zhiyuanfw.setChecked(false);
                        } else if (data.getString("is_read").equals("1")) {
                            zhiyuanfw.setChecked(true);
                        }
                        zhiyuanfw_layout.setVisibility(View.VISIBLE);
                    } else if (doctor_name.equals("远程居务")) {
                        if (data.getString("is_read").equals("0")) {
                            yuanchengjw.setChecked(false);
                        } else if (data.getString("is_read").equals("1")) {
                            yuanchengjw.setChecked(true);
                        }
                        yuanchengjw_layout.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onError(Call call, Exception e, int status) {
                yiqingfk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
            }
        });
    }


    /**
     * Holds the category name given in init and passes it with the new checked state to openLine;
     * with no network only a toast is shown.
     */
    public class TCswListener implements CompoundButton.OnCheckedChangeListener {
        private String label;

        public TCswListener(String label) {
            this.label = label;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (Utils.checkNet(getActivity())) {
                openLine(this.label, b);
            } else {
                qxToast.show(getActivity(), "请检查您的网络!");
            }
        }
    }

    /**
     * 电话分类开关
     */


    private void openLine(String label, boolean isChecked) {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        // The category name selects the sub-account id; a name not yet in tcmap yields null, which
        // is posted as doctor_id.
        String tc_doctor_id = tcmap.get(label);
        if (isChecked) {
            map.put("is_read", "1");
        } else {
            map.put("is_read", "0");
        }
        map.put("doctor_id", tc_doctor_id);
        // Posts to the same endpoint as isOpen, plus a doctor_id so the change applies to the
        // category sub-account.
        qxHttpUtils.build().post(map, "/App_Prescript/DoctorVideo", new qxonSucceed(getActivity(), qxProgress.show(getActivity())) {
            @Override
            public void onSuccess(JSONObject jsonObject, int status, String message) {
                getDialog().dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                getDialog().dismiss();
            }
        });
    }


    /**
     * 获取当天电话预约的当前时段与下一时段
     */
    private void getPhoneInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Asks for today's phone appointments; the date is formatted as year-month-day to match
        // the request field.
        map.put("appointment_at", simpleDateFormat.format(date));
        map.put("state", "phone");
        qxHttpUtils.build().post(map, "/App_Doctor/FindOneDayDoctorAllTreatPhysical", new qxonSucceed(getActivity()) {
            @Override
            public void onSuccess(JSONObject jsonObject, int status, String message) {
                // Replies of four characters or fewer leave both slot lines unchanged.
                if (message.length() > 4) {
                    JSONArray dataarr = JSONArray.parseArray(message);
                    String now_text = "", next_text = "";
                    int now_num = 0, next_num = 0;
                    long nowdate = TimeUtils.getNowMills();
                    for (int i = 0; i < dataarr.size(); i++) {
                        JSONObject data = dataarr.getJSONObject(i);
                        String physical_status_text = data.getString("physical_status_text");
                        // The slot start is the text before the first "-": for "09:00-10:00" it is
                        // "09:00", joined with appointment_at and parsed as yyyy-MM-dd HH:mm.
                        String substring = physical_status_text.substring(0, physical_status_text.indexOf("-"));
                        String stringtime = data.getString("appointment_at") + " " + substring;
                        long stringToMills = TimeUtils.string2Millis(stringtime, "yyyy-MM-dd HH:mm");
                        // A start later than now is counted as upcoming; next_text keeps only the
                        // first such record, but next_num counts every later record.
                        if (nowdate < stringToMills) {
                            next_num++;
                            if (next_num == 1) {
                                next_text = data.getString("physical_status_text");
                            }
                        } else if (nowdate < (stringToMills + 3600000)) {//该时段预约数
                            now_num++;
                            now_text = data.getString("physical_status_text");
                        }
                    }
                    // now_text holds the last current record's slot text; zero counts show the "no
                    // patients" wording.
                    if (now_num > 0) {
                        now_timetext.setText("当前时段：" + now_text + "，预约人数：" + now_num + "。");
                    } else {
                        now_timetext.setText("当前时段：(暂无患者)，预约人数：0。");
                    }
                    if (next_num > 0) {
                        next_timetext.setText("下一时段：" + next_text + "，预约人数：" + next_num + "。");
                    } else {
                        next_timetext.setText("下一时段：(暂无患者)，预约人数：0。");
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {

            }
        });
    }

    /**
     * 问诊开关
     */
    private void isOpen(String flag, ProgressDialog dialog) {
        HashMap<String, String> map = new HashMap<>();
        map.put("session_key", qxApplication.getSession_key());
        map.put("is_read", flag);
        // The progress dialog shown by the switch listener is passed in so each callback can
        // dismiss it.
        qxHttpUtils.build().post(map, "/App_Prescript/DoctorVideo", new qxonSucceed(getActivity(), dialog) {
            @Override
            public void onSuccess(JSONObject json, int status, String msg) {
                String str = "";
                // The toast text follows the flag sent; a flag other than "0" or "1" shows an
                // empty toast.
                if (flag.equals("0")) {
                    str = "已关闭问诊";
                } else if (flag.equals("1")) {
                    str = "已开启问诊";
                }
                qxToast.show(getActivity(), str);
                getDialog().dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                getDialog().dismiss();
            }
        });

    }

    /**
     * 清空问诊信息显示
     */
    private void upVideoMsg() {
        // Restores the idle card background and clears the patient name, time, age and avatar.
        so_type.setBackground(ResourceUtils.getDrawable(R.drawable.msg_details_send_shape02));
        so_name.setText("");
        so_time.setText("");
        so_age.setText("");
        // Removing the click listener keeps a cleared card from starting a call with an earlier
        // patient.
        toVedio.setOnClickListener(null);
        Glide.with(getActivity()).clear(so_image);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaching the socket callback and cancelling the timer stop posts to myHandler once the
        // views are gone.
        getqxApplication().setUi(null);
        ThreadUtils.cancel(phonelist_task);
        Log.e("onDestroyView", "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Dispatches on arg1 first: 1 is an incoming video request, 2 a finished one. Timer messages
     * leave arg1 at 0 and are matched by arg2 = 60.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {//视频预约接收
                JSONObject jsonObject = (JSONObject) msg.obj;
                // Expects data.member with avatar, truename, gender and age, plus data.msg_at for
                // the request time.
                JSONObject data = jsonObject.getJSONObject("data");
                final JSONObject member = data.getJSONObject("member");
                so_type.setBackground(ResourceUtils.getDrawable(R.drawable.msg_details_send_shape));
                Glide.with(getActivity()).load(member.getString("avatar")).into(so_image);
                so_name.setText("患者姓名：" + member.getString("truename"));
                so_time.setText(data.getString("msg_at"));
                // Gender "1" shows 男; any other value shows 女.
                String sex = member.getString("gender").equals("1") ? "男" : "女";
                so_age.setText("  " + sex + "  " + member.getString("age") + "岁");

                // The listener closes over this message's member, so starting the call sends that
                // patient's details as "Hinfo".
                toVedio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the card before launching so returning to this screen shows no
                        // stale request.
                        if (userSig != null) {
                            Intent intent = new Intent(getContext(), RTCActivity.class);
                            intent.putExtra("roomId", doctorinfo.getRoom());
                            intent.putExtra("userId", doctorinfo.getDoctor_id());
                            intent.putExtra("userSig", userSig);
                            intent.putExtra("sdkAppId", SDK_APP_ID);
                            intent.putExtra("Hinfo", member);
                            upVideoMsg();
                            startActivity(intent);

                        } else {
                            qxToast.show(getActivity(), "userSig缺失，请稍后再试");
                            // Without a signature it requests a new one; the doctor must tap again
                            // once it arrives.
                            getUserSig();
                        }
                        // The alert sound stops whether or not the call started.
                        getqxApplication().stopPlayFromRawFile();//关闭声音

                    }
                });

            } else if (msg.arg1 == 2) {//视频预约完成
                getWaitData();
            } else if (msg.arg2 == 60) {
                getPhoneInfo();
            }
        }
    }

    /**
     * 通知Handler刷新电话预约时段
     */
    private ThreadUtils.Task<Object> phonelist_task = new ThreadUtils.Task<Object>() {
        @Override
        public Object doInBackground() throws Throwable {
            return null;
        }

        @Override
        public void onSuccess(Object result) {
            // Message.obtain gives arg1 = 0, so MyHandler skips both arg1 branches and reaches the
            // arg2 check.
            Message message = Message.obtain();
            message.arg2 = 60;
            myHandler.sendMessage(message);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFail(Throwable t) {

        }
    };
}
