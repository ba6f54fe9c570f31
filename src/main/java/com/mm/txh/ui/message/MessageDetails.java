/*
 * Shows one chat conversation with the peer named by the "to_uuid" extra. History is loaded over
 * HTTP into MsgDetailsAdapter. Live traffic goes through the application object. Incoming messages
 * reach up_ui; outgoing text and uploaded images go out through w_send. Each path builds a display
 * item from getMsgTemplate and posts it to myHandler, which inserts it at index 0 of the adapter
 * data. The "start" extra picks the mode: send button hidden, or attachment bar and end-chat
 * action shown. onResume reloads the first page, and onDestroy unregisters the live callback.
 */
package com.mm.txh.ui.message;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.base.BaseActivity;
import com.mm.txh.base.qxClick;
import com.mm.txh.http.Sign;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.http.qxonSucceed;
import com.mm.txh.ui.home.Prescribing1;
import com.mm.txh.ui.message.adapter.MsgDetailsAdapter;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.utils.Utils;
import com.mm.txh.widget.qxAlert;
import com.mm.txh.widget.qxProgress;
import com.mm.txh.widget.qxToast;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 消息详情
 */

public class MessageDetails extends BaseActivity {
    private RecyclerView msg_recyclerview;
    private MsgDetailsAdapter adapters;
    /**
     * Page size and zero-based page index sent to /App_Member/Chatting; onResume sets page back to
     * 0, and getDatalist appends only when page is not 0.
     */
    private int limit = 20;
    private int page = 0;
    /**
     * The peer's id; getDatalist sends no request while it is null.
     */
    private String to_uuid = null;
    /**
     * Mode flag read by init: "0" or "1" change the controls, and any other value leaves the
     * layout defaults.
     */
    private String start = null;
    private EditText msg_edittext;
    private LinearLayout bottombar;
    private Button sendmsg_botton;
    private TextView load_text;
    private RelativeLayout msgaddlayout;
    private ImageView mgs_add;
    private ImageView xiangce;
    private ImageView paizhao;
    private ImageView chufang;
    /**
     * Filled from the first history item on each successful load; the title and both end-chat
     * texts use it, so they show an empty name before that.
     */
    private String nickname="";
    /**
     * Output file of the latest camera launch, read back when request code 101 returns.
     */
    private File photo;

    @Override
    public void onCreate() {
        setTitles("");
        setBack();
        // Both extras must be read before init, because init branches on start.
        to_uuid = getIntent().getStringExtra("to_uuid");
        start = getIntent().getStringExtra("start");
        // init assigns sendmsg_botton and the other views, so it must run before the click
        // listener below is attached.
        init();
        ((qxApplication) getApplication()).setMgsDetailsUi(new qxApplication.w_Updata_MsgDetailsUI() {
            @Override
            public void up_ui(JSONObject obj) {

                Log.e("收到消息", obj.toJSONString());
                // The payload fields sit under "data"; only msg_at, msg_type and the content
                // fields are taken from it.
                JSONObject data = obj.getJSONObject("data");

                JSONObject Template = getMsgTemplate();
                Template.put("msg_at", data.getString("msg_at"));
                // An incoming message is addressed to the logged-in doctor, so to_uuid is that
                // doctor's id from the cached Doctorinfo.
                Template.put("to_uuid", ((Doctorinfo) ACache.get(getThis()).getAsObject("Doctorinfo")).getDoctor_id());
                Template.put("uuid", "--");
                Template.put("msg_type", data.getString("msg_type"));
                // Only "text" and "image" fill msg_content and attachment; any other type keeps
                // its msg_type and leaves both unset.
                if (data.getString("msg_type").equals("text")) {
                    Template.put("msg_content", data.getString("msg_content"));
                    Template.put("attachment", "");
                } else if (data.getString("msg_type").equals("image")) {
                    Template.put("attachment", data.getString("attachment"));
                    Template.put("msg_content", "");
                }

                // The item is handed to myHandler rather than added here, so the adapter is
                // changed on the handler's looper thread.
                Message msg = Message.obtain();
                msg.arg1 = 1;
                msg.obj = Template;
                myHandler.sendMessage(msg);
            }
        });
        sendmsg_botton.setOnClickListener(new qxClick() {
            @Override
            public void onClick(View v, Object obj) {
                // Two gates in order: device connectivity, then the application's IM connection
                // flag; each failure shows a toast and sends nothing.
                boolean checkNet = Utils.checkNet(MessageDetails.this);
                if (!checkNet) {
                    ToastUtils.showLong("请检查您的网络！");
                    return;
                }
                boolean newWorkStatus = ((qxApplication) getApplication()).getIM_online();
                if (!newWorkStatus) {
                    ToastUtils.showLong("网络连接已断开，请稍后再试！");
                    return;
                }
                String editText = msg_edittext.getText().toString();
                // Whitespace-only input is dropped, but the untrimmed text is what gets sent.
                if (editText.trim().length() == 0) {
                    return;
                }
                JSONObject outgoing = new JSONObject();
                outgoing.put("msg_type", "text");
                outgoing.put("session_key", qxApplication.getSession_key());
                outgoing.put("hospital_id", ((Doctorinfo) ACache.get(getThis()).getAsObject("Doctorinfo")).getHospital_id());
                outgoing.put("msg_content", editText);
                outgoing.put("to_uuid", to_uuid);
                // Seconds since the epoch: 1700000000123 ms becomes 1700000000, and the same value
                // later becomes the echo's msg_at.
                long time = new Date().getTime() / 1000;
                outgoing.put("timestamp", time + "");
                outgoing.put("debug", "true");
                // makeSign receives the object with all other fields already set, and the sign is
                // put in after that.
                String sign = Sign.build().makeSign(outgoing);
                outgoing.put("sign", sign);

                ((qxApplication) getApplication()).w_send(outgoing.toJSONString());


                // Local echo: the sent text is shown at once without waiting for any reply.
                // msg_type is always "text" here, so only the first branch runs.
                JSONObject Template = getMsgTemplate();
                Template.put("msg_at", time + "");
                Template.put("to_uuid", to_uuid);
                Template.put("uuid", "--");
                Template.put("msg_type", outgoing.getString("msg_type"));
                if (outgoing.getString("msg_type").equals("text")) {
                    Template.put("msg_content", outgoing.getString("msg_content"));
                    Template.put("attachment", "");
                } else if (outgoing.getString("msg_type").equals("image")) {
                    Template.put("attachment", outgoing.getString("attachment"));
                    Template.put("msg_content", "");
                }
                Message msg = Message.obtain();
                msg.arg1 = 1;
                msg.obj = Template;
                myHandler.sendMessage(msg);

                // Cleared after the send and echo are queued, so the text sent is the one read
                // above.
                msg_edittext.setText("");
            }
        });

        msg_recyclerview = (RecyclerView) findViewById(R.id.msg_recyclerview);
        adapters = new MsgDetailsAdapter(getThis());
        adapters.setData(new JSONArray());
        msg_recyclerview.setAdapter(adapters);
        LinearLayoutManager linerLayout = new LinearLayoutManager(this);
        // Reversed layout draws position 0 at the bottom, so myHandler's insert at index 0 puts
        // the newest message at the bottom.
        linerLayout.setReverseLayout(true);
        msg_recyclerview.setLayoutManager(linerLayout);
        msg_recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll; state changes are only logged and do not request another
            // page.
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.e("lastVisibleItem:", "    newState:" + newState + "    SCROLL_STATE_IDLE:" + RecyclerView.SCROLL_STATE_IDLE + "    lastVisibleItem+1:" + (lastVisibleItem + 1) + "    adapters.getItemCount:" + adapters.getItemCount() + "    page*limit:" + (page + 1) * limit);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Copies the fields shared by the whole conversation from the first loaded item. With no item
     * loaded yet, those fields stay unset.
     */
    private JSONObject getMsgTemplate() {
        JSONObject firstItem = adapters.getData().isEmpty() ? new JSONObject() : adapters.getData().getJSONObject(0);
        JSONObject Template = new JSONObject();
        Template.put("hospital_id", firstItem.getString("hospital_id"));
        Template.put("nickname", firstItem.getString("nickname"));
        Template.put("avatar", firstItem.getString("avatar"));
        Template.put("msg_id", "--");
        Template.put("doctor_thumb", firstItem.getString("doctor_thumb"));
        Template.put("doctor_name", firstItem.getString("doctor_name"));
        return Template;
    }

    /**
     * Created with the activity, so it runs on the looper of the thread that created it. Only arg1
     * == 1 is handled: the item is prepended to the adapter's array and the whole list is redrawn.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                JSONObject item = (JSONObject) msg.obj;
                adapters.getData().add(0, item);
                adapters.notifyDataSetChanged();
            }
        }
    };

    private void init() {
        msg_edittext = (EditText) findViewById(R.id.msg_edittext);
        bottombar = (LinearLayout) findViewById(R.id.bottombar);
        sendmsg_botton = (Button) findViewById(R.id.sendmsg_botton);
        load_text = (TextView) findViewById(R.id.load_text);
        msgaddlayout = (RelativeLayout) findViewById(R.id.msgaddlayout);
        // "0" hides the send button. "1" shows the attachment bar and the end-chat action in the
        // title bar.
        if (start.equals("0")) {
            sendmsg_botton.setVisibility(View.GONE);
        } else if (start.equals("1")) {
            msgaddlayout.setVisibility(View.VISIBLE);
            // The end-chat text view is shown with its label and listener.
            getRightTextView().setVisibility(View.VISIBLE);
            getRightTextView().setText("结束聊天");
            getRightTextView().setOnClickListener(new qxClick() {
                @Override
                public void onClick(View v, Object Obj) {
                    qxAlert.show(getThis(), "通知", "是否要结束与" + nickname + "的聊天？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming calls ends; the second listener does nothing extra on
                            // cancel.
                            ends("");
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }
            });
        }

        mgs_add = (ImageView) findViewById(R.id.mgs_add);
        // This icon and xiangce both open the gallery picker with request code 100, handled in
        // onActivityResult.
        mgs_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent local = new Intent(Intent.ACTION_PICK);
                local.setType("image/*");
                startActivityForResult(local,100);
            }
        });
        xiangce = (ImageView) findViewById(R.id.xiangce);
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent local = new Intent(Intent.ACTION_PICK);
                local.setType("image/*");
                startActivityForResult(local,100);
            }
        });
        paizhao = (ImageView) findViewById(R.id.paizhao);
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes the photo into this file; request code 101 sends it on return.
                photo = new File(getApplications().getFilePath(), "photo_" + System.currentTimeMillis() + ".jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The authority string must match a FileProvider declared for the app. The write
                // grant lets the camera app write into that uri.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getThis(), "com.mm.txh.utilcode.fileprovider", photo));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(camera, 101);
            }
        });
        chufang = (ImageView) findViewById(R.id.chufang);
        chufang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the prescribing screen with no extras; returning triggers onResume, which
                // reloads page 0.
                Intent intent=new Intent(MessageDetails.this,Prescribing1.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 结束与此用户的聊天
     */
    private void ends(String str) {
        // Posts the session key and peer id to /App_Member/EndImage with a progress dialog. On
        // success it dismisses the dialog, shows a toast and finishes the activity. On error it
        // only dismisses the dialog and the chat stays open.
        Map<String, Object> params = new HashMap<>();
        params.put("session_key", qxApplication.getSession_key());
        params.put("to_uuid", to_uuid);

        qxHttpUtils.build().post(params, "/App_Member/EndImage",
                new qxonSucceed(getThis(), qxProgress.show(getThis())) {
                    @Override
                    public void onSuccess(JSONObject json, int statuds, String body) {
                        this.getDialog().dismiss();
                        qxToast.show(getThis(), "与" + nickname + "聊天结束！");
                        finish();
                    }

                    @Override
                    public void onError(Call call, Exception e, int errcode) {
                        this.getDialog().dismiss();
                    }
                });
    }

    private void getDatalist() {
        Map<String, Object> params = new HashMap<>();
        params.put("session_key", qxApplication.getSession_key());
        params.put("limit", limit);
        params.put("page", page);
        // The params are built first, but nothing is sent while to_uuid is null.
        if (to_uuid == null) return;
        params.put("to_uuid", to_uuid);
        qxHttpUtils.build().post(params, "/App_Member/Chatting", new qxonSucceed(getThis()) {
            @Override
            public void onSuccess(JSONObject json, int statuds, String body) {
                // Bodies of four characters or fewer mean no data, e.g. "[]" with length 2. The
                // field page is read when the reply arrives: not 0 appends, 0 replaces the list.
                if (body.length() > 4) {
                    JSONArray array = JSONArray.parseArray(body);
                    if (page != 0) {
                        adapters.getData().addAll(array);
                    } else {
                        adapters.setData(array);
                    }
                    // The title comes from the first element of the returned page.
                    nickname=array.getJSONObject(0).getString("nickname");
                    setTitles(nickname);
                } else {
                    // An empty reply clears the list only for page 0; every empty reply shows the
                    // no-more-data toast.
                    if (page == 0) {
                        adapters.setData(new JSONArray());
                    }
                    qxToast.show(getThis(), "暂无更多数据");
                }
                // The loading text is hidden after every reply, on success and on error.
                load_text.setVisibility(View.GONE);
                adapters.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e, int errcode) {
                Log.i("", "");
                load_text.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from the gallery. The picked uri is turned into a file path and
        // uploaded behind a new progress dialog.
        if(resultCode==RESULT_OK && requestCode==100){
            Uri imageUri=data.getData();
            String getPathFromUri = Utils.getPathFromUri(getThis(), imageUri);
            Log.e("---getPathFromUri---",getPathFromUri);
            ProgressDialog dialog= qxProgress.show(getThis());
            UpDataImage(getPathFromUri,dialog);
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            // Request code 101 comes from the camera, which wrote into photo, so its path is
            // uploaded.
            UpDataImage(photo.getPath(), qxProgress.show(getThis()));
        }
    }

    /**
     * Uploads the file with the session key to /App_Prescript/Upload. A reply body longer than
     * four characters becomes the attachment of an image message. That message is signed, sent
     * through w_send and echoed locally like a text message. The dialog is dismissed on every
     * path, including errors.
     */
    private void UpDataImage(String path,ProgressDialog dialog) {
        File file = new File(path);

        Map<String, Object> params = new HashMap<>();
        params.put("session_key", qxApplication.getSession_key());
        qxHttpUtils.build().postFile(params, "/App_Prescript/Upload", new qxonSucceed(getThis(),dialog) {
            @Override
            public void onSuccess(JSONObject json, int statuds, String body) {

                if(body.length()>4){
                    //发送到服务器
                    JSONObject outgoing = new JSONObject();
                    outgoing.put("msg_type", "image");
                    outgoing.put("session_key", qxApplication.getSession_key());
                    outgoing.put("hospital_id", ((Doctorinfo) ACache.get(getThis()).getAsObject("Doctorinfo")).getHospital_id());
                    outgoing.put("attachment", body);
                    outgoing.put("to_uuid", to_uuid);
                    long time = new Date().getTime() / 1000;
                    outgoing.put("timestamp", time + "");
                    outgoing.put("debug", "true");
                    String sign = Sign.build().makeSign(outgoing);
                    outgoing.put("sign", sign);

                    ((qxApplication) getApplication()).w_send(outgoing.toJSONString());


                    JSONObject Template = getMsgTemplate();
                    Template.put("msg_at", time + "");
                    Template.put("to_uuid", to_uuid);
                    Template.put("uuid", "--");
                    Template.put("msg_type", outgoing.getString("msg_type"));
                    // msg_type is "image" here, so the second branch copies the uploaded
                    // attachment.
                    if (outgoing.getString("msg_type").equals("text")) {
                        Template.put("msg_content", outgoing.getString("msg_content"));
                        Template.put("attachment", "");
                    } else if (outgoing.getString("msg_type").equals("image")) {
                        Template.put("attachment", outgoing.getString("attachment"));
                        Template.put("msg_content", "");
                    }
                    Message msg = Message.obtain();
                    msg.arg1 = 1;
                    msg.obj = Template;
                    myHandler.sendMessage(msg);
                    getDialog().dismiss();
                }else{
                    getDialog().dismiss();
                }
            }
            @Override
            public void onError(Call call, Exception e, int errcode) {
                getDialog().dismiss();
            }
        },file);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen replaces the list with the first page, including after the
        // gallery, camera or prescribing screen.
        page = 0;
        getDatalist();
    }

    @Override
    protected void onDestroy() {
        ((qxApplication) getApplication()).setMgsDetailsUi(null);
        super.onDestroy();
    }

    @Override
    public int setContentViews() {
        return R.layout.messagedetails;
    }
}
