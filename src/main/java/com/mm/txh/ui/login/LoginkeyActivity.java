/*
 * Password login screen. The user must first tick the agreement toggle and enter an 11-character
 * phone and a password of at least 6 characters. The phone is then posted to /Versions/Lists to
 * find which servers hold the account. With one result the shared qxHttpUtils base paths are
 * switched to it, cached in ACache, and logins() runs. With two or more, a list is shown and login
 * waits for the user to pick a row. logins() stores the returned session data and then either just
 * finishes or opens BottomTabLayouts, depending on the "ret" extra; a fixed test phone instead
 * cycles the base paths through preset environments.
 */
package com.mm.txh.ui.login;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.RomUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxCListener;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginkeyActivity extends BaseActivity {
    private EditText phone_edit;
    private EditText passw_edit;
    private TextView login_button;
    private ImageView tongyi;

    /**
     * Index into the parallel test-environment arrays; advanced on each test-number tap and
     * wrapped back to 0 past the last entry.
     */
    private int unumber = 0;
    /**
     * Filled from the "ret" intent extra and left empty when absent, so the equals("308") checks
     * never run on null.
     */
    private String session_key_out = "";
    /**
     * Fully qualified name of this class, compared in onResume with the name of the activity on
     * top.
     */
    private String this_name;

    private TextView policy;
    private TextView agreement;

    /**
     * Agreement toggle state; starts false, so the user must tap tongyi before login is allowed.
     */
    private boolean mycheck = false;

    private RecyclerView versionsList;
    private VersionsListAdapter adapters;
    private RelativeLayout versionsList_layout;

    @Override
    public void onCreate() {
        this_name = getClass().getName();

        // Must run first, because every listener below dereferences views that init() looks up.
        init();

        // Flips mycheck and swaps both the check icon and the login button background, so the
        // button only looks enabled while agreed.
        tongyi.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View v, Object object) {
                if (!mycheck){
                    mycheck = true;
                    tongyi.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ty_y));
                    login_button.setBackgroundResource(R.drawable.loginkey);
                }else if (mycheck){
                    mycheck = false;
                    tongyi.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ty_n));
                    login_button.setBackgroundResource(R.drawable.loginkey_no);
                }
            }
        });

        // Opens the code-based login screen and finishes this one, so back does not return here.
        findViewById(R.id.loginkey_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginkeyActivity.this, LogincodeActivity.class);
                startActivity(intent);
                finish();
            }
        });


        if (getIntent().getStringExtra("ret") != null){
            session_key_out = getIntent().getStringExtra("ret");
        }

        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement gate comes before all input checks, the test number included.
                if (!mycheck){
                    ToastUtils.showLong("同意用户协议和隐私政策后才能登录！");
                    return;
                }

                // Test number: cycles through the server environments
                if (getPhone().equals("71019977")){
                    // names and snames are parallel. For example, unumber 1 sets the api host, the
                    // bare downpath and the second label in the password field; the next tap moves
                    // to index 2.
                    String[] names  = new String[] {"sitealpha","api","mm","xl","xxz"};
                    String[] snames = new String[] {"甲院","乙院","丙院","丁院","测试"};

                    // The "xxz" entry has its own host domain and download path; every other name
                    // becomes a subdomain of the shared domain.
                    if (names[unumber].equals("xxz")){
                        qxHttpUtils.httppath = "https://xxz.medical.vendor-one.example";
                        qxHttpUtils.wsspath = "wss://xxz.medical.vendor-one.example/wss/";
                        qxHttpUtils.downpath = "http://203.0.113.10:8080/medicaltest";
                    }else {
                        qxHttpUtils.httppath = "https://"+names[unumber]+".medical.vendor-two.example";
                        qxHttpUtils.wsspath = "wss://"+names[unumber]+".medical.vendor-two.example/wss/";
                        // "api" gets the bare download path, while others append their name, e.g.
                        // "mm" gives .../medicalmm.
                        if (names[unumber].equals("api")){
                            qxHttpUtils.downpath = "http://203.0.113.10:8080/medical";
                        }else {
                            qxHttpUtils.downpath = "http://203.0.113.10:8080/medical"+names[unumber];
                        }
                    }
                    setPassword(snames[unumber]);

                    unumber++;
                    if (unumber>=names.length) {
                        unumber = 0;
                    }

                    // No request is sent, and the password length check below is skipped for the
                    // test number.
                    return;
                }else if (getPhone().length()!=11) {
                    qxToast.show(LoginkeyActivity.this,"手机号码格式错误！");
                    return;
                }else if (getPassword().length()<6) {
                    qxToast.show(LoginkeyActivity.this,"密码格式错误！");
                    return;
                }

                if (session_key_out.equals("308")){

                }else {

                }

                // Resets the paths to the api host before the lookup, so an earlier test-number or
                // server choice does not redirect the /Versions/Lists request.
                qxHttpUtils.httppath = "https://api.medical.vendor-two.example";
                qxHttpUtils.wsspath = "wss://api.medical.vendor-two.example/wss/";

                Map<String,String> params = new HashMap<String,String>();
                params.put("mobile",getPhone());
                // qxProgress.show opens a progress dialog handed to qxonSucceed; both callbacks
                // close it through getDialog().
                qxHttpUtils.build().post(params, "/Versions/Lists",new qxonSucceed(getThis(),qxProgress.show(getThis())){
                    @Override
                    public void onSuccess(JSONObject response, int id, String body) {
                        JSONArray datas = response.getJSONArray("data");

                        getDialog().dismiss();
                        // A missing or empty data array means no server knows this phone.
                        if (datas==null||datas.isEmpty()){
                            qxToast.show(LoginkeyActivity.this,"该手机号未注册");
                        }else if (datas.size()>=2){
                            adapters.setData(datas);
                            adapters.setListener(new qxCListener<JSONObject>() {
                                @Override
                                public void onListener(JSONObject list) {
                                    versionsList_layout.setVisibility(View.GONE);

                                    Log.e("---",list.toJSONString());
                                    String url = list.getString("url");
                                    qxHttpUtils.httppath = "https://"+url;
                                    qxHttpUtils.wsspath = "wss://"+url+"/wss/";

                                    ACache aCache = ACache.get(getThis());
                                    aCache.put("httpurl",qxHttpUtils.httppath);
                                    aCache.put("wssurl",qxHttpUtils.wsspath);

                                    logins();
                                }
                            });
                            adapters.notifyDataSetChanged();
                            versionsList_layout.setVisibility(View.VISIBLE);
                        }else {
                            versionsList_layout.setVisibility(View.GONE);
                            // Exactly one entry is used directly, without showing the list.
                            JSONObject data = datas.getJSONObject(0);
                            String url = data.getString("url");
                            qxHttpUtils.httppath = "https://"+url;
                            qxHttpUtils.wsspath = "wss://"+url+"/wss/";

                            ACache aCache = ACache.get(getThis());
                            aCache.put("httpurl",qxHttpUtils.httppath);
                            aCache.put("wssurl",qxHttpUtils.wsspath);

                            logins();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        qxToast.show(LoginkeyActivity.this,"网络环境异常");
                        getDialog().dismiss();
                    }
                });
            }
        });
    }

    /**
     * Posts to whatever host qxHttpUtils.httppath holds, so callers set it first from the
     * /Versions/Lists result.
     */
    private void logins(){
        Map<String,String> params = new HashMap<String,String>();
        params.put("username", getPhone());
        params.put("password",getPassword());
        // equipment reports the ROM family detected by RomUtils, with "other" as the fallback.
        if (RomUtils.isHuawei()){
            params.put("equipment","huawei");
        }else if (RomUtils.isXiaomi()){
            params.put("equipment","xiaomi");
        }else {
            params.put("equipment","other");
        }

        // The push token kept by the application object is sent along with the login.
        params.put("token",getApplications().getXGtoken());

        qxHttpUtils.build().post(params, "/App_Doctor/AccountLogin",new qxonSucceed(getThis(),qxProgress.show(getThis())){
            @Override
            public void onSuccess(JSONObject response, int id, String body) {
                getDialog().dismiss();
                JSONObject json = response.getJSONObject("data");

                String session_key = json.getString("session_key");
                int expire_in = json.getInteger("expire_in");

                // The session goes both to ACache, with expire_in stored as a string, and to
                // qxApplication, whose getSession_key Welcome checks at startup.
                ACache aCache = ACache.get(getThis());
                aCache.put("session_key",session_key);
                aCache.put("expire_in",expire_in+"");

                qxApplication.setSession_key(session_key);

                String role = json.getString("role");
                // role is optional and cached only when present.
                if (role!=null){
                    Log.e("---权限---",role);
                    ACache.get(getThis()).put("role",role);
                }

                // A "ret" of "308" only closes this screen and clears the cached classname,
                // returning to whatever started it; otherwise the main tabs open.
                if (session_key_out.equals("308")){
                    finish();

                    ACache.get(getThis()).remove("classname");
                }else {
                    Intent intent = new Intent(getThis(), BottomTabLayouts.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                qxToast.show(LoginkeyActivity.this,"网络环境异常");
                getDialog().dismiss();
            }
        });
    }

    /**
     * Looks up the views, wires the policy and agreement links, and attaches the server-picker
     * adapter with a vertical LinearLayoutManager.
     */
    private void init() {
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        passw_edit = (EditText) findViewById(R.id.passw_edit);

        tongyi = (ImageView) findViewById(R.id.tongyi);

        // Long-press and text selection are disabled on both fields, which keeps the copy/paste
        // menu from appearing.
        phone_edit.setLongClickable(false);
        phone_edit.setTextIsSelectable(false);

        passw_edit.setLongClickable(false);
        passw_edit.setTextIsSelectable(false);

        login_button = (TextView) findViewById(R.id.login_button);

        policy = (TextView) findViewById(R.id.policy);
        agreement = (TextView) findViewById(R.id.agreement);
        policy.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View v, Object object) {
                Intent intent = new Intent(getThis(),Policy.class);
                startActivity(intent);
            }
        });
        agreement.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View v, Object object) {
                Intent intent = new Intent(getThis(),Agreement.class);
                startActivity(intent);
            }
        });

        versionsList_layout = (RelativeLayout) findViewById(R.id.versionsList_layout);
        versionsList = (RecyclerView) findViewById(R.id.versionsList);
        adapters = new VersionsListAdapter(this);
        versionsList.setAdapter(adapters);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        versionsList.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a warning when the top activity is not this screen at resume time, comparing it
        // with this_name captured in onCreate.
        String classname = ActivityUtils.getTopActivity().getClass().getName();
        Log.e("-----classname-----",classname);
        if (!classname.equals(this_name)){
            ToastUtils.showLong("检测到运行环境发生改变，请注意账号安全！");
        }
    }

    @Override
    public int setContentViews() {
        return R.layout.loginkey;
    }

    /**
     * Both getters trim, so spaces at either end don't count toward the 11- and 6-character
     * checks.
     */
    public String getPhone() {
        return phone_edit.getText().toString().trim();
    }

    public String getPassword() {
        return passw_edit.getText().toString().trim();
    }

    public void setPassword(String password) {
        passw_edit.setText(password);
    }


}
