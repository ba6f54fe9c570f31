/*
 * Runs the SMS-code login screen. Tapping the send-code text first posts the phone number to
 * /Versions/Lists, which lists the servers for that number. One entry is used directly, and
 * several are shown in a list to pick from. The chosen host is written into the static qxHttpUtils
 * paths and into ACache, and then the presenter is asked to send the code. The presenter calls
 * back into this class for the inputs and for waitCode, which runs a 60-second countdown on a
 * background thread that reports to timeHandler. Login is gated by the agreement checkbox and then
 * handed to the presenter.
 */
package com.mm.txh.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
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
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.mm.txh.R;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxCListener;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.utils.ACache;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LogincodeActivity extends BaseActivity implements LogincodeContract.View {
    private TextView codetext;
    private TextView codetime;
    private EditText phone_edit;
    private EditText code_edit;
    private ImageView tongyi;
    /**
     * Set in onDestroy; the countdown thread checks it on every tick so it stops once the screen
     * is gone.
     */
    private boolean ThreadisStop = false;
    /**
     * True when the agreement image is ticked; login_button refuses to log in while it is false.
     */
    private boolean mycheck = false;
    private TextView login_button;
    private RelativeLayout versionsList_layout;
    private RecyclerView versionsList;
    private VersionsListAdapter adapters;
    private TextView policy;
    private TextView agreement;
    private LogincodeContract.Presenter presenter;
    @Override
    public void onCreate() {
        init();
        // Each tap flips mycheck and swaps the tick image and the login button background
        // together, so the button's look always matches the flag.
        tongyi.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View view, Object o) {
                if (!mycheck) {
                    mycheck = true;
                    tongyi.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ty_y));
                    login_button.setBackgroundResource(R.drawable.loginkey);
                } else if (mycheck) {
                    mycheck = false;
                    tongyi.setImageDrawable(ResourceUtils.getDrawable(R.drawable.ty_n));
                    login_button.setBackgroundResource(R.drawable.loginkey_no);
                }
            }
        });
        // Created before any click can fire, because the send-code and login listeners both call
        // into it.
        presenter=new LogincodePresenter(this);
        codetext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same 11-character check the presenter uses, repeated here because the server
                // lookup runs before the presenter is involved; a 10-character entry stops here
                // with a toast.
                if (getPhone().length()!=11){
                    qxToast.show(getThis(),"手机号码格式错误！");
                    return;
                }
                // Look up the server for this number; let the user choose when there are several
                qxHttpUtils.httppath="https://api.host.example";
                qxHttpUtils.wsspath="wss://api.host.example/wss/";
                Map<String, String> map = new HashMap<>();
                map.put("mobile", getPhone());
                   // The progress dialog shown here goes into the callback, which closes it
                   // through getDialog on both success and error.
                   qxHttpUtils.build().post(map, "/Versions/Lists", new qxonSucceed(getThis(), qxProgress.show(getThis())) {
                       @Override
                       public void onSuccess(JSONObject jsonObject, int id, String body) {
                           // A missing "data" key gives null, which the empty check below treats
                           // the same as an empty list.
                           JSONArray data=jsonObject.getJSONArray("data");

                           getDialog().dismiss();
                           // With no entry the number is not registered; with two or more the user
                           // picks one; with one, entry 0 is used directly.
                           if (data==null||data.isEmpty()){
                               qxToast.show(getThis(),"该手机号未注册");
                           }else if (data.size()>=2){
                               // The list gets the whole array, and the listener receives the
                               // single entry the user taps.
                               adapters.setData(data);
                               adapters.setListener(new qxCListener<JSONObject>() {
                                   @Override
                                   public void onListener(JSONObject jsonObject) {
                                       versionsList_layout.setVisibility(View.GONE);
                                       Log.e("---",jsonObject.toJSONString());
                                       String url=jsonObject.getString("url");
                                       qxHttpUtils.httppath="https://"+url;
                                       qxHttpUtils.wsspath="wss://"+url+"/wss/";
                                       ACache.get(getThis()).put("httpurl",qxHttpUtils.httppath);
                                       ACache.get(getThis()).put("wssurl",qxHttpUtils.wsspath);
                                       presenter.getMsgCode();
                                   }
                               });
                               // Refreshes the list before showing the layout, so it opens with
                               // the new entries and not the previous lookup's.
                               adapters.notifyDataSetChanged();
                               versionsList_layout.setVisibility(View.VISIBLE);
                           }else {
                               // Single-entry case: same path setup and caching as the picker
                               // callback, but using entry 0 with no user choice.
                               versionsList_layout.setVisibility(View.GONE);
                               JSONObject version=data.getJSONObject(0);
                               String url=version.getString("url");
                               qxHttpUtils.httppath="https://"+url;
                               qxHttpUtils.wsspath="wss://"+url+"/wss/";
                               ACache.get(getThis()).put("httpurl",qxHttpUtils.httppath);
                               ACache.get(getThis()).put("wssurl",qxHttpUtils.wsspath);
                               presenter.getMsgCode();
                           }


                       }

                       @Override
                       public void onError(Call call, Exception e, int id) {
                           // On failure the paths stay on the default host set before the lookup,
                           // and no code is requested.
                           qxToast.show(getThis(),"网络环境异常");
                           getDialog().dismiss();

                       }
                   });

            }
        });
        ((TextView)findViewById(R.id.logincode_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the password login screen and finishes this one, so Back does not
                // return here.
                Intent intent=new Intent(LogincodeActivity.this,LoginkeyActivity.class);
                startActivity(intent);
                finish();
            }
        });
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the agreement is checked here; the presenter's login then checks the phone
                // and code lengths.
                if (!mycheck) {
                    ToastUtils.showLong("同意用户协议和隐私政策后才能登录！");
                    return;
                }
                presenter.login();
            }
        });
    }

    private void init() {

        codetext = (TextView) findViewById(R.id.codetext);
        codetime = (TextView) findViewById(R.id.codetime);
        phone_edit = findViewById(R.id.phone_edit);
        code_edit = findViewById(R.id.code_edit);
        tongyi = findViewById(R.id.tongyi);
        // Turns off long-press and text selection on the phone field, so no selection or copy menu
        // opens there.
        phone_edit.setLongClickable(false);
        phone_edit.setTextIsSelectable(false);
        login_button = findViewById(R.id.login_button);
        policy = findViewById(R.id.policy);
        agreement = findViewById(R.id.agreement);
        policy.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View view, Object o) {
                Intent intent = new Intent(getThis(), Policy.class);
                LogincodeActivity.this.startActivity(intent);
            }
        });
        agreement.setOnClickListener(new qxClick<Object>() {
            @Override
            public void onClick(View view, Object o) {
                Intent intent = new Intent(getThis(), Agreement.class);
                LogincodeActivity.this.startActivity(intent);
            }
        });
        // The server picker is a RecyclerView using a LinearLayoutManager, filled by the same
        // adapter the lookup callback fills.
        versionsList_layout = findViewById(R.id.versionsList_layout);
        versionsList = findViewById(R.id.versionsList);
        adapters = new VersionsListAdapter(this);
        versionsList.setAdapter(adapters);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        versionsList.setLayoutManager(manager);
    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage updates the
     * views on the UI thread. msg.what carries the seconds left; at 0 the countdown view hides and
     * the send-code text returns.
     */
    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                codetime.setVisibility(View.GONE);
                codetext.setVisibility(View.VISIBLE);
            }
            codetime.setText(msg.what + "");
        }
    };

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the countdown loop breaks on its next check, within about
        // one second.
        ThreadisStop = true;
        super.onDestroy();
    }
    @Override
    public VersionsListAdapter getAdapter() {
        return adapters;
    }

    @Override
    public RelativeLayout getVersionsLayout() {
        return versionsList_layout;
    }

    @Override
    public String getPhone(){
        return phone_edit.getText().toString().trim();
    }
    @Override
    public String getCode() {
        return  code_edit.getText().toString().trim();
    }

    @Override
    public void waitCode() {
        // The send-code text is hidden for the whole countdown, so it cannot be tapped again until
        // the count reaches 0.
        codetime.setVisibility(View.VISIBLE);
        codetext.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Counts 60 down to 0 inclusive, which is 61 messages one second apart. The last
                // one, 0, restores the send-code text after about 60 seconds.
                for (int i = 60; i > -1; i--) {
                    if (ThreadisStop) {
                        break;
                    }
                    Message msg = Message.obtain(timeHandler);
                    msg.what = i;
                    timeHandler.sendMessage(msg);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }

        }).start();
    }

    @Override
    public Activity getThis() {
        return this;
    }


    @Override
    public int setContentViews() {
        return R.layout.logincode;
    }

}
