/*
 * Holds app-wide state for a messaging and video-call client: a cached session key, one WebSocket
 * client, screen listeners and a heartbeat thread. At startup it sets OkHttp timeouts, creates a
 * storage folder and registers for push. A caller builds the socket with getSocketClient, connects
 * it and sets is_read. Incoming frames are routed by their "msg" text. The connect reply triggers
 * a bind, and the bind reply starts the heartbeat. Call notices ring and notify the call listener,
 * and text or image notices go to the message listeners. While is_read is true, the heartbeat and
 * onClose reconnect.
 */
package com.mm.txh.application;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.RomUtils;
import com.mm.txh.JWebSocketClient;
import com.mm.txh.R;
import com.mm.txh.http.qxCallback;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.utils.ACache;
import com.mm.txh.utils.Utils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.zhy.http.okhttp.OkHttpUtils;

import org.java_websocket.framing.CloseFrame;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

//可以设置应用程序级别的全局共享变量
public class qxApplication extends Application {

    /**
     * is_read gates pong sending, heartbeat reconnects, patient polling and onClose reconnection.
     * Clearing it before a close makes onClose treat the close as manual.
     */
    private boolean is_read = false;//true时，是读取Socket状态

    /**
     * Guards w_pong.start(). A Thread can be started only once, and a second start throws
     * IllegalThreadStateException.
     */
    private boolean is_pong = false;//true时，说明Pong线程已启动

    private String XGtoken;

    /**
     * Set true by a call notice or a positive poll. Polling stays off until setVideo_Busy(false)
     * is called.
     */
    private static boolean Video_Busy = false;//默认false

    private static String session_key = null;

    private static int Presription1s = 0;//控制电子处方一分钟内只显示一次问诊隐藏界面

    /**
     * Each listener stays null until a screen registers it, and every use below checks for null
     * first.
     */
    private w_Updata_UI ui;

    private w_Updata_MsgDetailsUI mgsDetailsui;

    private w_Updata_BottomTabLayoutsUI bottomTabLayoutsUI;

    private w_Updata_MsgListUI mgsListui;

    private JWebSocketClient socketClient;

    //心跳线程：定时发送pong、断线重连、轮询来电
    private Thread w_pong = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // Ticks every 6 s for the life of the process. The catch sits outside the loop, so
                // an interrupt ends the thread for good, and it is never restarted because is_pong
                // stays true.
                while (true) {
                    Thread.sleep(6000);
                    if (socketClient != null && socketClient.isOpen() && is_read) {
                        JSONObject o_pong = new JSONObject();
                        o_pong.put("msg_type", "pong");
                        o_pong.put("session_key", getSession_key());
                        socketClient.send(o_pong.toJSONString());
                        Log.e("---pong---", "pong sent");
                    }
                    // A closed client is replaced rather than reopened, because a java-websocket
                    // client cannot connect twice. This only happens when a client exists, is_read
                    // is set and the network check passes.
                    if (socketClient != null && !socketClient.isOpen() && is_read && Utils.checkNet(qxApplication.this)) {
                        getSocketClient("pong_conn");//状态=null时报错
                        try {
                            // Blocks this heartbeat thread until the handshake finishes or fails,
                            // so no pong or poll runs during the attempt.
                            socketClient.connectBlocking();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    //轮询刷新出患者
                    if (is_read && !Video_Busy) {//读写True时
                        Map<String, String> user = new HashMap<>();
                        user.put("session_key", getSession_key());
                        qxHttpUtils.build().post(user, "/App_Prescript/OneVideo", new qxCallback() {
                            @Override
                            public void onResponse(JSONObject resultJson, int id) {
                                // A "data" string of 4 characters or fewer is treated as no
                                // patient waiting.
                                if (resultJson.getString("data").length() > 4) {
                                    Log.e("轮询刷新出患者", "ONEVIDEO");
                                    // Marked busy before ringing so later ticks stop polling while
                                    // the call is handled.
                                    setVideo_Busy(true);
                                    // The ring runs on its own thread, keeping the HTTP callback
                                    // thread free.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            playFromRawFile();
                                        }
                                    }).start();
                                    if (ui != null) {
                                        // Type 2 with an empty object signals a refresh, as
                                        // opposed to type 1 at 347, which carries the socket
                                        // message.
                                        ui.up_ui(new JSONObject(), 2);
                                    }
                                }
                            }

                            @Override
                            public void onError(Call call, Exception exception, int id) {
                            }
                        });
                    }

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();

        // Restores the key saved in ACache. With none saved it stays null, and bind and pong
        // frames then carry a null key.
        session_key = ACache.get(this).getAsString("session_key");
        if (session_key != null) {
            Log.e("-Application-onCreate-", "session_key loaded");
        }

        //更改OkHttp请求超时时间
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();

        // Set once so every OkHttpUtils request shares the 10 s connect and read timeouts.
        OkHttpUtils.initClient(okHttpClient);

        // Called for its side effect of creating the folder; the returned File is not used here.
        getFilePath();

        Log.e("设备型号", "是否华为设备：" + RomUtils.isHuawei());
        Log.e("设备型号", "是否小米设备：" + RomUtils.isXiaomi());

        // All three device branches register push and store the token in XGtoken on success. They
        // differ in whether other-push is enabled and whether extra app credentials are set.
        if (RomUtils.isHuawei()) {
            XGPushConfig.enableOtherPush(getApplicationContext(), true);
            XGPushConfig.enableDebug(this, true);
            XGPushManager.registerPush(this, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.e("TPush", "注册成功，设备token为：" + data);
                    // onSuccess can arrive after onCreate returns, so getXGtoken returns null
                    // until registration completes.
                    XGtoken = data.toString();
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        } else if (RomUtils.isXiaomi()) {
            //开启信鸽调试功能
            XGPushConfig.enableDebug(this, true);
            XGPushManager.registerPush(this, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.e("TPush", "注册成功，设备token为：" + data);
                    XGtoken = data.toString();
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
            // The second branch sets app id and key after registerPush has already been called.
            XGPushConfig.setMiPushAppId(getApplicationContext(), "MIPUSH_APP_ID_PLACEHOLDER");
            XGPushConfig.setMiPushAppKey(getApplicationContext(), "MIPUSH_APP_KEY_PLACEHOLDER");
            XGPushConfig.enableOtherPush(getApplicationContext(), true);
        } else {
            //开启信鸽调试功能
            XGPushConfig.enableDebug(this, true);
            XGPushManager.registerPush(this, new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                    Log.e("TPush", "注册成功，设备token为：" + data);
                    XGtoken = data.toString();
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
            XGPushConfig.enableOtherPush(getApplicationContext(), true);
        }

    }

    /**
     * 初始化WebSocket
     */
    public void getSocketClient(String msg) {
        //初始状态null，已有连接时先关闭
        if (socketClient != null) {
            Log.e("getSocketClient", "close");
            socketClient.close();
        }

        // The new client is built but not connected here. Callers connect it with w_conn or
        // connectBlocking.
        socketClient = null;

        URI websocketuri = URI.create(qxHttpUtils.wsspath);
        socketClient = new JWebSocketClient(websocketuri) {
            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                Log.e("---Socket---", message);
                // If parsing fails or the frame has no "msg", msg stays "" and o stays null. No
                // branch below matches, so the frame is ignored.
                String msg = "";
                JSONObject o = null;
                try {
                    o = JSONObject.parseObject(message);
                    msg = o.getString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (msg == null) {
                    msg = "";
                }

                if (msg.equals("连接成功")) {//连接成功
                    // Replies to the connect message with a bind frame carrying the session key.
                    if (socketClient != null && socketClient.isOpen()) {
                        JSONObject o_bind = new JSONObject();
                        o_bind.put("msg_type", "bind");
                        o_bind.put("session_key", getSession_key());
                        String bind = o_bind.toJSONString();
                        Log.e("---Sendmsg---", "bind");
                        socketClient.send(bind);

                        String main_tid = "主线程ID：" + Looper.getMainLooper().getThread().getId();
                        String now_tid = "当前线程ID：" + Thread.currentThread().getId();
                        Log.e("---Thread ID---", main_tid + " ---- " + now_tid);
                    }
                } else if (msg.equals("用户绑定成功")) {//绑定成功
                    // Starts the heartbeat on the first bind only. Binds after a reconnect reuse
                    // the running thread.
                    if (!is_pong) {
                        w_pong.start();
                        is_pong = true;
                    }
                } else if (msg.equals("通知视频发送成功")) {//来电
                    if (socketClient != null && socketClient.isOpen()) {
                        // Marked busy before ringing so heartbeat polling stops during the call.
                        setVideo_Busy(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                playFromRawFile();
                            }
                        }).start();
                        if (ui != null) {
                            // Type 1 passes the whole parsed message to the call listener.
                            ui.up_ui(o, 1);
                        }
                    }

                } else if (msg.equals("websocket心跳")) {//Pong
                    // Answers a server heartbeat at once, on top of the 6 s pong from the
                    // heartbeat thread.
                    if (socketClient != null && socketClient.isOpen()) {
                        JSONObject o_pong = new JSONObject();
                        o_pong.put("msg_type", "pong");
                        o_pong.put("session_key", getSession_key());
                        socketClient.send(o_pong.toJSONString());
                    }
                } else if (msg.equals("文字信息发送成功")) {//来信

                    // Text and image notices are handled the same way: the parsed object goes to
                    // each registered message listener.
                    if (socketClient != null && socketClient.isOpen()) {
                        if (mgsDetailsui != null) {
                            mgsDetailsui.up_ui(o);
                        }
                        if (bottomTabLayoutsUI != null) {
                            bottomTabLayoutsUI.up_ui(o);
                        }
                        if (mgsListui != null) {
                            mgsListui.up_ui(o);
                        }
                    }

                } else if (msg.equals("图片信息发送成功")) {//来信
                    if (socketClient != null && socketClient.isOpen()) {
                        if (mgsDetailsui != null) {
                            mgsDetailsui.up_ui(o);
                        }
                        if (bottomTabLayoutsUI != null) {
                            bottomTabLayoutsUI.up_ui(o);
                        }
                        if (mgsListui != null) {
                            mgsListui.up_ui(o);
                        }
                    }

                }

            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);

                //Closed---判断网络
                if (is_read) {
                    if (Utils.checkNet(qxApplication.this) && code != CloseFrame.NEVER_CONNECTED) {
                        Log.e("JWebSocketClient", "意外关闭" + reason);
                        // This reconnects from inside the close callback. With no network, or when
                        // the connect itself failed, it does nothing; the heartbeat thread, if
                        // started, retries every 6 s.
                        getSocketClient("close");
                        try {
                            socketClient.connectBlocking();
                            is_read = true;
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        if (ui != null) {
                            // Tells the call listener to refresh with type 2 after the reconnect
                            // attempt.
                            ui.up_ui(new JSONObject(), 2);
                        }
                    }
                } else {
                    Log.e("JWebSocketClient", "手动关闭");
                }
            }
        };


    }

    public String getXGtoken() {
        return XGtoken;
    }

    public void setXGtoken(String xGtoken) {
        this.XGtoken = xGtoken;
    }

    public void setUi(w_Updata_UI ui) {
        this.ui = ui;
    }

    public void setMgsDetailsUi(w_Updata_MsgDetailsUI mgsDetailsui) {
        this.mgsDetailsui = mgsDetailsui;
    }

    public void setBottomTabLayoutsUi(w_Updata_BottomTabLayoutsUI bottomTabLayoutsUI) {
        this.bottomTabLayoutsUI = bottomTabLayoutsUI;
    }

    public void setMgsListUi(w_Updata_MsgListUI mgsListui) {
        this.mgsListui = mgsListui;
    }

    public interface w_Updata_UI {
        void up_ui(JSONObject o, int type);
    }

    public interface w_Updata_MsgDetailsUI {
        void up_ui(JSONObject o);
    }

    public interface w_Updata_BottomTabLayoutsUI {
        void up_ui(JSONObject o);
    }

    public interface w_Updata_MsgListUI {
        void up_ui(JSONObject o);
    }

    public void w_send(String message) {
        // When the socket is closed or missing, the message is dropped with no error or queue.
        if (socketClient != null && socketClient.isOpen()) {
            Log.e("我发出去的消息", message.length() + "");
            socketClient.send(message);
        }
    }

    /**
     * 读写
     */
    public void setIs_read(boolean ReadWrite) {
        // Set false before w_close so the close counts as manual. Set true after connecting to
        // enable heartbeat, polling and reconnects.
        this.is_read = ReadWrite;
    }

    public void w_conn() {
        try {
            // Requires getSocketClient to have run, because socketClient is used without a null
            // check.
            socketClient.connectBlocking();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
    }

    public void w_close() {
        // Same precondition as w_conn: socketClient must be non-null.
        socketClient.close();
    }

    public void w_null() {
        // Drops the reference without closing it. The heartbeat then skips sending and
        // reconnecting until getSocketClient builds a new client.
        socketClient = null;
    }


    /**
     * 是否在线
     */
    public boolean getIM_online() {

        return socketClient != null && socketClient.isOpen();
    }

    /**
     * play_one stays true from a ring's start until stopPlayFromRawFile runs, so overlapping
     * triggers are ignored.
     */
    private boolean play_one = false;
    private MediaPlayer mPlayer;
    public synchronized void playFromRawFile() {
        //正在播放
        if (play_one) return;
        play_one = true;
        // Sound plays only in normal ringer mode. In silent or vibrate mode play_one is still set
        // and the 30 s timer still runs, so repeat rings in that window stay silent.
        if(((AudioManager)getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
            try {
                mPlayer = MediaPlayer.create(this, R.raw.msg1);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Looping keeps the tone sounding until it is stopped.
                mPlayer.setLooping(true);
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e("playFromRawFile", "-----------");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ends the ring 30 s after it starts unless it was stopped earlier.
                    Thread.sleep(30000);
                    stopPlayFromRawFile();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public void stopPlayFromRawFile() {
        Log.e("stopPlayFromRawFile", "-----------");
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            // Releasing frees the player, and clearing mPlayer makes a second stop call a no-op.
            mPlayer.release();
        }
        mPlayer = null;
        play_one = false;
    }

    /**
     * 应用程序终止时调用
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e("Application", "应用已经被关闭");
    }

    public File getFilePath() {
        // Builds the folder under external storage; mkdirs creates any missing parent directories.
        File m_FilePath = new File(Environment.getExternalStorageDirectory() + "/miaomiaoyisheng/");
        if (!m_FilePath.exists()) {
            m_FilePath.mkdirs();
            Log.e("FilePath", "创建路径");
        }
        Log.e("FilePath", m_FilePath.getPath() + " " + "---Parent--- " + m_FilePath.getParent());
        return m_FilePath;
    }


    public static String getSession_key() {
        // Static so code without the Application instance, such as the heartbeat and socket
        // frames, can read it.
        return session_key;
    }

    public static String setSession_key(String msession_key) {
        // Returns the value just stored. It is not written back to ACache here, so it is lost on
        // restart unless saved elsewhere.
        session_key = msession_key;
        return session_key;
    }

    public static int getPresription1s() {
        return Presription1s;
    }

    public static void setPresription1s(int presription1s) {
        Presription1s = presription1s;
    }

    public static void setVideo_Busy(boolean video_busy) {
        // Static busy flag shared with the heartbeat poll; resetting it to false resumes polling.
        Video_Busy = video_busy;
    }

    public static boolean getVideo_Busy() {
        return Video_Busy;
    }
}
