/*
 * Tests the home tabs after login: switching tabs and the foreground service, restarting from a
 * cached session, the online switch with its socket and heartbeat, incoming calls with ring and
 * patient card, the poll after the socket drops, phone-line switches and the appointment slot
 * summary. setUp resets the server and captures the latest MediaPlayer the app creates, so
 * ringing() can tell when the message sound plays. home() logs in and waits for ListDoctor, taken
 * here as the point where the profile has loaded; network() swaps the shadowed connectivity to go
 * offline or back online.
 */
package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.click;
import static com.mm.txh.TestSupport.lastToast;
import static com.mm.txh.TestSupport.openNext;
import static com.mm.txh.TestSupport.passwordLogin;
import static com.mm.txh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.TestSupport;
import com.mm.txh.application.MyService;
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.login.Welcome;
import com.mm.txh.ui.message.MessageList;
import com.mm.txh.ui.my.MyIndex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import standin.HomeApi;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
    private StandIn server;
    private qxApplication app;
    private BottomTabLayouts tabs;
    /**
     * The latest MediaPlayer the app created, set by the create listener in setUp.
     */
    private MediaPlayer ring;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = (qxApplication) RuntimeEnvironment.getApplication();
        // Gives the message sound a 3000 ms duration and no preparation delay, so a player on it
        // can start playing right away under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mm.txh/" + R.raw.msg1), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring = player);
    }

    @After
    public void settleReplies() {
        TestSupport.settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /** Logs in through the app and waits until the home screen has loaded the profile. */
    private void home(String mobile, String password) {
        passwordLogin(mobile, password);
        tabs = openNext(BottomTabLayouts.class);
        // The ListDoctor request marks the profile step as reached; settle then lets its reply and
        // any follow-up requests finish.
        waitUntil("profile", () -> !server.requests("/App_Doctor/ListDoctor").isEmpty());
        TestSupport.settle();
    }

    private String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    private Switch online() {
        return tabs.findViewById(R.id.switch1);
    }

    private void goOnline() {
        online().performClick();
        // server.online is true once the app's socket has bound for this doctor.
        waitUntil("bound socket", () -> server.online(server.doctor("1")));
    }

    private boolean ringing() {
        // Ringing means the captured player is playing and its source is the message sound, not
        // some other sound.
        return ring != null && ring.isPlaying() && shadowOf(ring).getDataSource()
                .equals(DataSource.toDataSource("android.resource://com.mm.txh/" + R.raw.msg1));
    }

    private void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline to the app; the connected Wi-Fi info brings it
        // back.
        shadowOf(cm).setActiveNetworkInfo(on ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private Fragment shown() {
        // Returns the first fragment that is visible, or null if none is.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    @Test
    public void tabsOpenOnHomeAfterLoginAndSwitch() {
        home("13800000001", "123456");
        assertTrue(shown() instanceof index);
        // Login starts MyService; building it from that intent checks that its foreground
        // notification uses a channel that has been created.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        MyService service = Robolectric.buildService(MyService.class, started).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = shadowOf(service).getLastForegroundNotification().getChannelId();
        assertTrue("the foreground notification is on a channel that exists", channel != null && nm.getNotificationChannel(channel) != null);
        click(tabs, R.id.tab_message);
        assertTrue(shown() instanceof MessageList);
        click(tabs, R.id.tab_my);
        assertTrue(shown() instanceof MyIndex);
        click(tabs, R.id.tab_home);
        assertTrue(shown() instanceof index);
    }

    @Test
    public void restartWithCachedSessionOpensTheTabs() {
        home("13800000001", "123456");
        String key = qxApplication.getSession_key();
        int before = server.requests("/App_Doctor/Profile").size();
        tabs.finish();
        // a new process: statics back to their defaults, then the app's own start
        qxApplication.setSession_key(null);
        qxHttpUtils.httppath = "https://api.demo.example";
        qxHttpUtils.wsspath = "wss://api.demo.example/wss/";
        app.onCreate();
        // onCreate restores the session key from the app's own storage, not from the static just
        // cleared.
        assertEquals(key, qxApplication.getSession_key());
        Robolectric.buildActivity(Welcome.class).setup();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        tabs = openNext(BottomTabLayouts.class);
        assertEquals("https://api.medical.vendor-two.example", qxHttpUtils.httppath);
        assertEquals("wss://api.medical.vendor-two.example/wss/", qxHttpUtils.wsspath);
        waitUntil("profile after restart", () -> server.requests("/App_Doctor/Profile").size() == before + 1);
        // The profile request after the restart carries the cached session key, so no new login
        // took place.
        assertEquals(key, server.requests("/App_Doctor/Profile").get(before).getString("session_key"));
    }

    @Test
    public void aProfileWithoutADoctorSaysSoAndClosesItsDialog() {
        // A null reply gives a profile without a doctor; the app must toast and close its progress
        // dialog.
        server.on("/App_Doctor/Profile", r -> null);
        try {
            passwordLogin("13800000001", "123456");
            tabs = openNext(BottomTabLayouts.class);
            waitUntil("toast", () -> "医生信息缺失，或者该账号不是医生".equals(lastToast()));
            TestSupport.settle();
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        } finally {
            // The server is shared by the tests, so its usual handlers are put back even if an
            // assertion fails.
            HomeApi.register(server);
        }
    }

    @Test
    public void onlineSwitchPostsAndConnectsThenCloses() {
        home("13800000001", "123456");
        assertFalse(online().isChecked());
        assertFalse(app.getIM_online());
        goOnline();
        waitUntil("toast", () -> "已开启问诊".equals(lastToast()));
        // Going online sets the doctor's is_read to "1" on the server, binds the socket with the
        // session key, and starts the heartbeat.
        assertEquals("1", server.doctor("1").getString("is_read"));
        assertEquals("当前状态：在线", text(R.id.wenzheng));
        assertEquals(qxApplication.getSession_key(), server.requests("/wss/bind").get(0).getString("session_key"));
        waitUntil("heartbeat", () -> !server.requests("/wss/pong").isEmpty());

        online().performClick();
        waitUntil("toast", () -> "已关闭问诊".equals(lastToast()));
        assertEquals("0", server.doctor("1").getString("is_read"));
        assertEquals("当前状态：离线", text(R.id.wenzheng));
        assertFalse(app.getIM_online());
        // Switching off posts is_read "0", clears the app's online flag and closes the socket.
        waitUntil("socket closed", () -> !server.online(server.doctor("1")));
    }

    @Test
    public void profileIsReadTurnsTheSwitchOnAtStart() {
        // With is_read already "1" in the profile, the switch is turned on at start and the socket
        // is bound without a tap.
        server.doctor("1").put("is_read", "1");
        home("13800000001", "123456");
        waitUntil("restored online", () -> online().isChecked() && server.online(server.doctor("1")));
        // The restoring post carries is_read "1" without a doctor_id.
        assertTrue(server.requests("/App_Prescript/DoctorVideo").stream()
                .anyMatch(q -> q.get("doctor_id") == null && "1".equals(q.getString("is_read"))));
    }

    @Test
    public void switchWithoutNetworkOnlyWarns() {
        home("13800000001", "123456");
        int posts = server.requests("/App_Prescript/DoctorVideo").size();
        network(false);
        online().performClick();
        assertEquals("请检查您的网络!", lastToast());
        assertEquals("当前状态：离线", text(R.id.wenzheng));
        assertFalse(app.getIM_online());
        // With no network the switch only shows a warning: no DoctorVideo post, still offline.
        assertEquals(posts, server.requests("/App_Prescript/DoctorVideo").size());
    }

    @Test
    public void incomingCallRingsAndShowsThePatientThenOffOpensTheWaitList() {
        home("13800000001", "123456");
        goOnline();
        JSONObject call = HomeApi.placeCall(server, server.doctor("1"), "m-1002");
        // The call reaches the app over the socket and fills the patient card with name, gender
        // with age, and pay time.
        waitUntil("patient card", () -> text(R.id.so_name).equals("患者姓名：钱进"));
        assertEquals("  男  56岁", text(R.id.so_age));
        assertEquals(call.getString("pay_at"), text(R.id.so_time));
        waitUntil("ring", this::ringing);
        // A ringing call marks the app busy for video.
        assertTrue(qxApplication.getVideo_Busy());

        click(tabs, R.id.OFF);
        assertFalse(ringing());
        assertEquals("", text(R.id.so_name));
        assertEquals("", text(R.id.so_age));
        // OFF stops the ring, clears the card and removes the card's click handler, then opens
        // WaitList.
        assertFalse(tabs.findViewById(R.id.mytest111).hasOnClickListeners());
        openNext(WaitList.class);
    }

    @Test
    public void pollFindsACallPlacedWhileTheSocketWasDown() {
        home("13800000001", "123456");
        goOnline();
        waitUntil("heartbeat", () -> !server.requests("/wss/pong").isEmpty());
        network(false);
        // Drops the socket while offline so the call below is placed with no socket to deliver it.
        app.w_close();
        waitUntil("socket down", () -> !server.online(server.doctor("1")));
        HomeApi.placeCall(server, server.doctor("1"), "m-1003");
        network(true);
        // With the network back, the poll finds the call: it shows 您有新的患者 and rings but leaves the
        // patient card empty, then the socket reconnects.
        waitUntil("poll", () -> "您有新的患者".equals(text(R.id.waitmsg)));
        waitUntil("ring", this::ringing);
        assertTrue(qxApplication.getVideo_Busy());
        assertEquals("", text(R.id.so_name));
        waitUntil("socket back", () -> server.online(server.doctor("1")));
    }

    @Test
    public void unreachableServerIsRetriedByTheHeartbeatOnly() throws InterruptedException {
        home("13800000001", "123456");
        goOnline();
        waitUntil("heartbeat", () -> !server.requests("/wss/pong").isEmpty());
        String wss = qxHttpUtils.wsspath;
        // Points the socket at port 1 on the same host, where the connect fails.
        qxHttpUtils.wsspath = wss.replace("/wss/", ":1/wss/");
        app.w_close();
        Thread.sleep(1000);
        long failed = ShadowLog.getLogsForTag("JWebSocketClient").stream().filter(l -> l.msg.startsWith("onError")).count();
        // Within one second at most two failed connects are logged, so retries come from the
        // heartbeat and not from a tight reconnect loop.
        assertTrue("failed connects in 1 s: " + failed, failed <= 2);
        qxHttpUtils.wsspath = wss;
        waitUntil("socket back", () -> server.online(server.doctor("1")));
    }

    @Test
    public void phoneLineSwitchesFollowListDoctorAndPostTheirId() {
        home("13800000001", "123456");
        // Only the lines present in ListDoctor are shown; the others stay gone.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.yiqingfk_layout).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.dianhuazp_layout).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.zhiyuanfw_layout).getVisibility());
        for (int id : new int[]{R.id.xiaofangxc_layout, R.id.yinhuansb_layout, R.id.yuanchengjw_layout})
            assertEquals(View.GONE, tabs.findViewById(id).getVisibility());
        // Each switch starts from its line's is_read: 101 on, 102 off.
        assertTrue(((Switch) tabs.findViewById(R.id.yiqingfk)).isChecked());
        assertFalse(((Switch) tabs.findViewById(R.id.dianhuazp)).isChecked());

        click(tabs, R.id.dianhuazp);
        waitUntil("line on", () -> "1".equals(line("102").getString("is_read")));
        click(tabs, R.id.yiqingfk);
        waitUntil("line off", () -> "0".equals(line("101").getString("is_read")));
        // The line switches post the line's own id, so the doctor's profile is_read stays "0".
        assertEquals("0", HomeApi.profile(server, server.doctor("1")).getString("is_read"));
    }

    private JSONObject line(String id) {
        // Finds a phone line in the server state by doctor_id, or null if none matches.
        for (Object o : server.state().getJSONArray("phone_lines"))
            if (((JSONObject) o).getString("doctor_id").equals(id)) return (JSONObject) o;
        return null;
    }

    @Test
    public void slotSummaryShowsTheCurrentAndNextSlot() {
        Calendar c = Calendar.getInstance();
        // Rounds down to the start of the current hour, the slot the summary calls 当前时段.
        c.set(Calendar.MINUTE, 0);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        String now = hm.format(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 1);
        String next = hm.format(c.getTime());
        // The hour of the next slot decides the expected text below.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        c.add(Calendar.HOUR_OF_DAY, 1);
        String after = hm.format(c.getTime());
        home("13800000001", "123456");
        waitUntil("slots", () -> text(R.id.now_timetext).equals("当前时段：" + now + "-" + next + "，预约人数：2。"));
        // two seeded appointments start one and two hours from now; those past midnight fall on tomorrow
        assertEquals(hour == 0 ? "下一时段：(暂无患者)，预约人数：0。" : "下一时段：" + next + "-" + after + "，预约人数：" + (hour == 23 ? 1 : 2) + "。", text(R.id.next_timetext));
    }
}
