/*
 * Robolectric tests of the doctor's video consultation. After a password login, going online with
 * switch1 lets a call placed through HomeApi show on the home card and in WaitList. Starting a
 * call needs a userSig from /App_Prescript/GenSig and opens RTCActivity, which enters a room on
 * the shared TRTCCloud instance; the test inspects that room with room() and drives it with
 * remoteVideo(). Hang-up opens Prescribing1, whose end buttons post /Treatment/End. The helpers
 * build on one another in order: home() sets tabs, homeWithCall() calls home(), and waitList()
 * opens the list from tabs.
 */
package com.mm.txh.video;

import static com.mm.txh.TestSupport.answer;
import static com.mm.txh.TestSupport.click;
import static com.mm.txh.TestSupport.lastToast;
import static com.mm.txh.TestSupport.nextStarted;
import static com.mm.txh.TestSupport.open;
import static com.mm.txh.TestSupport.openNext;
import static com.mm.txh.TestSupport.passwordLogin;
import static com.mm.txh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.TestSupport;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.home.Prescribing1;
import com.mm.txh.ui.home.WaitList;
import com.mm.txh.utils.ACache;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;

import standin.HomeApi;
import standin.StandIn;
import standin.VideoApi;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private StandIn server;
    private qxApplication app;
    private BottomTabLayouts tabs;
    /**
     * The shared TRTCCloud instance. The test reads room() to see what the app entered and calls
     * remoteVideo() to turn a remote user's stream on or off.
     */
    private final TRTCCloud trtc = TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication());
    /**
     * The latest MediaPlayer created, captured by the create listener set in setUp; it is used to
     * check that the ring plays and then stops.
     */
    private MediaPlayer ring;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = (qxApplication) RuntimeEnvironment.getApplication();
        // Registers the msg1 raw sound with ShadowMediaPlayer as 3000 ms long with no preparation
        // delay, so the app's ring can be prepared and played under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mm.txh/" + R.raw.msg1), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring = player);
    }

    @After
    public void tearDown() {
        TestSupport.settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
        HomeApi.register(server); // GenSig back after a test replaced it
    }

    /** Doctor A logs in and the home tab loads the profile and asks for a userSig. */
    private void home() {
        passwordLogin("13800000001", "123456");
        tabs = openNext(BottomTabLayouts.class);
        // A GenSig request marks that the home tab has loaded the profile and asked for the
        // userSig.
        waitUntil("profile", () -> !server.requests("/App_Prescript/GenSig").isEmpty());
    }

    /** ... then goes online, and the patient calls. */
    private JSONObject homeWithCall(String uuid) {
        home();
        // switch1 takes the doctor online. The call is placed only after the server sees doctor 1
        // bound, so the notice can reach the app.
        tabs.findViewById(R.id.switch1).performClick();
        waitUntil("bound socket", () -> server.online(server.doctor("1")));
        JSONObject call = HomeApi.placeCall(server, server.doctor("1"), uuid);
        // The card's name line carries a prefix, so only its end is compared with the patient's
        // truename.
        waitUntil("patient card", () -> text(tabs, R.id.so_name).endsWith(call.getString("truename")));
        return call;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String shows(Activity a, int id) {
        return ((TXCloudVideoView) a.findViewById(id)).getUserId();
    }

    private WaitList waitList() {
        click(tabs, R.id.OFF);
        WaitList w = openNext(WaitList.class);
        // One waiting call gives exactly one row.
        waitUntil("waiting row", () -> list(w).getChildCount() == 1);
        return w;
    }

    private static RecyclerView list(WaitList w) {
        return w.findViewById(R.id.wait_list_recycle);
    }

    /** Taps the row until the adapter's own userSig has arrived and the call starts. */
    private static void tapUntilCall(View row) {
        // Each attempt taps the row, then walks the started activities. RTCActivity is only
        // peeked, so it stays queued for openNext in callAndHangUp. Any other started activity is
        // taken off with nextStarted, so the next peek sees what follows it.
        waitUntil("call started", () -> {
            row.performClick();
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null) {
                if (i.getComponent().getClassName().equals(RTCActivity.class.getName())) return true;
                nextStarted();
            }
            return false;
        });
    }

    /** In the call: the room entered, the own camera shown, then the patient's video; hang-up leads to Prescribing1. */
    private Prescribing1 callAndHangUp(JSONObject call, String nextCaller) throws Exception {
        RTCActivity rtc = openNext(RTCActivity.class);
        assertEquals("患者姓名：" + call.getString("truename"), text(rtc, R.id.patient_name));
        // The app must have entered the patient's room 100001 as user 1, with the userSig that
        // HomeApi computes for user 1.
        TRTCCloudDef.TRTCParams room = trtc.room();
        assertEquals("100001", room.strRoomId);
        assertEquals("1", room.userId);
        assertEquals(HomeApi.userSig("1"), room.userSig);
        assertEquals("1", shows(rtc, R.id.local_video));
        // The remote view stays empty until the patient's stream is reported available.
        assertNull(shows(rtc, R.id.remote_video));
        trtc.remoteVideo(call.getString("uuid"), true);
        waitUntil("patient video", () -> call.getString("uuid").equals(shows(rtc, R.id.remote_video)));
        // another patient calls meanwhile: the ring starts again until hang-up
        HomeApi.placeCall(server, server.doctor("1"), nextCaller);
        // Waits on the latest created player, since each new player replaces ring.
        waitUntil("ring", () -> ring != null && ring.isPlaying());

        click(rtc, R.id.hangup);
        // Hang-up stops the ring, leaves the room and clears the local view; Prescribing1 then
        // opens with the patient's name and age.
        assertFalse(ring.isPlaying());
        assertTrue(rtc.isFinishing());
        assertNull(trtc.room());
        assertNull(shows(rtc, R.id.local_video));
        Prescribing1 p = openNext(Prescribing1.class);
        assertEquals(call.getString("truename"), text(p, R.id.name));
        assertEquals(call.getString("age"), text(p, R.id.age));
        return p;
    }

    @Test
    public void homeCardCallEntersTheRoomAndHangUpOpensPrescribing1() throws Exception {
        JSONObject call = homeWithCall("m-1002");
        // mytest111 starts the call from the home card and clears the card's name.
        click(tabs, R.id.mytest111);
        assertEquals("", text(tabs, R.id.so_name));
        Prescribing1 p = callAndHangUp(call, "m-1001");
        assertEquals("男", text(p, R.id.gender));
        // After hang-up, Video_Busy stays set and end_button shows, so the consultation stays open
        // until it is ended from Prescribing1.
        assertTrue(qxApplication.getVideo_Busy());
        assertEquals(View.VISIBLE, p.findViewById(R.id.end_button).getVisibility());
    }

    @Test
    public void waitListCallEndedAsConnectedLeavesTheList() throws Exception {
        JSONObject call = homeWithCall("m-1003");
        WaitList w = waitList();
        // m-1003 is seeded as 孙丽, and her single row shows a video consultation.
        assertEquals("患者姓名：孙丽", text(w, R.id.so_name));
        assertEquals("视频问诊", text(w, R.id.so_type));
        tapUntilCall(list(w).getChildAt(0));
        Prescribing1 p = callAndHangUp(call, "m-1004");
        assertEquals("女", text(p, R.id.gender));

        click(p, R.id.end_button);
        // Confirms the end dialog; the request then sends treat_remark "true" for a consultation
        // that connected.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("ended", p::isFinishing);
        assertEquals("孙丽的视频问诊结束！", lastToast());
        assertFalse(qxApplication.getVideo_Busy());
        JSONObject end = server.requests("/Treatment/End").get(0);
        assertEquals("1", end.getString("doctor_id"));
        assertEquals("true", end.getString("treat_remark"));
        assertEquals("m-1003", VideoApi.treatments(server).getJSONObject(0).getString("uuid"));

        // the waiting list, loaded again, keeps only the patient who called during the consultation
        WaitList again = Robolectric.buildActivity(WaitList.class).setup().get();
        waitUntil("reloaded list", () -> list(again).getChildCount() == 1);
        assertEquals("患者姓名：周洋", text(again, R.id.so_name));
    }

    @Test
    public void withoutUserSigNeitherEntryStartsACall() {
        // Every GenSig answer fails, so no userSig ever arrives.
        server.on("/App_Prescript/GenSig", r -> {
            throw new StandIn.Fail(500, "签名服务不可用");
        });
        homeWithCall("m-1001");
        click(tabs, R.id.mytest111);
        // read at once: the failing GenSig asked again answers with its own toast
        assertEquals("userSig缺失，请稍后再试", ShadowToast.getTextOfLatestToast());
        // the card stays armed and the signature is asked for again
        assertEquals("患者姓名：赵敏", text(tabs, R.id.so_name));
        // Tapping the card without a signature asks GenSig again, making two requests in all.
        waitUntil("second GenSig", () -> server.requests("/App_Prescript/GenSig").size() == 2);

        WaitList w = waitList();
        // A row tapped without a signature gives the same toast. The loop then takes every started
        // activity and checks that none is RTCActivity.
        list(w).getChildAt(0).performClick();
        assertEquals("userSig缺失，请稍后再试", ShadowToast.getTextOfLatestToast());
        for (Intent i; (i = nextStarted()) != null; )
            assertFalse(i.getComponent().getClassName().equals(RTCActivity.class.getName()));
    }

    /** Prescribing1 as RTCActivity opens it for doctor A's waiting patient (after a real login). */
    private Prescribing1 prescribingFor(JSONObject call) {
        // Copies the call record into a HashMap for the "Hinfo" extra.
        HashMap<String, Object> hinfo = new HashMap<>(call);
        return open(Prescribing1.class, new Intent().putExtra("Hinfo", hinfo));
    }

    @Test
    public void cannotConnectEndsWithFalseAndAFailedEndKeepsTheScreen() {
        home();
        JSONObject call = HomeApi.placeCall(server, server.doctor("1"), "m-1001");
        // No call is made here, so the busy flag is set by hand as a call would leave it; ending
        // clears it.
        qxApplication.setVideo_Busy(true);
        Prescribing1 p = prescribingFor(call);
        // An empty cached prescription under "chufang" lets the test check that ending removes it.
        ACache.get(p).put("chufang", "{}");
        click(p, R.id.falseend_button);
        // Cancelling the dialog sends nothing. Only the confirmed second try posts /Treatment/End,
        // with treat_remark "false".
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(server.requests("/Treatment/End").isEmpty());
        click(p, R.id.falseend_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("ended", p::isFinishing);
        assertFalse(qxApplication.getVideo_Busy());
        assertEquals("false", server.requests("/Treatment/End").get(0).getString("treat_remark"));
        assertEquals("false", VideoApi.treatments(server).getJSONObject(0).getString("treat_remark"));
        assertNull(ACache.get(p).getAsString("chufang"));

        // ending again: nothing waits any more, so the server refuses and the screen stays
        qxApplication.setVideo_Busy(true);
        Prescribing1 again = prescribingFor(call);
        click(again, R.id.end_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("refused", () -> "当前没有进行中的问诊".equals(lastToast()));
        assertFalse(again.isFinishing());
        assertTrue(qxApplication.getVideo_Busy());
    }

    @Test
    public void waitListOfTenAsksForTheNextPageWithoutRepeats() {
        // Ten calls from the same patient fill exactly one page of ten rows.
        for (int i = 0; i < 10; i++) HomeApi.placeCall(server, server.doctor("1"), "m-1001");
        // The list is opened without a login, so a session key is set directly.
        qxApplication.setSession_key("seed-session-1");
        WaitList w = open(WaitList.class);
        waitUntil("ten rows", () -> list(w).getAdapter().getItemCount() == 10);
        // Scrolling to the end asks for the next page. The second OneVideo request carries page
        // "1", so pages count from 0.
        TestSupport.scrollToEnd(list(w));
        waitUntil("next page", () -> server.requests("/App_Prescript/OneVideo").size() == 2);
        // settle applies the second reply before counting. The count stays 10, so the next page
        // adds no repeated rows.
        TestSupport.settle();
        assertEquals("1", server.requests("/App_Prescript/OneVideo").get(1).getString("page"));
        assertEquals(10, list(w).getAdapter().getItemCount());
    }

    @Test
    public void callWithoutRoomWarnsAndPatientVideoFollowsAvailability() {
        // The seeded member at index 3 is patient 周洋, whose uuid m-1004 is used below.
        HashMap<String, Object> hinfo = new HashMap<>(server.state().getJSONArray("members").getJSONObject(3));
        // These extras have no roomId, so entering fails with a toast and no room is entered.
        Intent extras = new Intent().putExtra("userId", "1").putExtra("userSig", "sig").putExtra("sdkAppId", 0).putExtra("Hinfo", hinfo);
        // A copy is opened, so adding roomId to extras below leaves this first activity's intent
        // as it is.
        open(RTCActivity.class, new Intent(extras));
        waitUntil("enter failed", () -> "进入房间失败".equals(lastToast()));
        assertNull(trtc.room());

        RTCActivity rtc = open(RTCActivity.class, extras.putExtra("roomId", "100001"));
        // The remote view follows the stream: it shows m-1004 while the video is available and
        // clears when it goes away.
        trtc.remoteVideo("m-1004", true);
        waitUntil("patient video", () -> "m-1004".equals(shows(rtc, R.id.remote_video)));
        trtc.remoteVideo("m-1004", false);
        waitUntil("patient video off", () -> shows(rtc, R.id.remote_video) == null);
        // Hang-up opens Prescribing1 for the member passed in Hinfo.
        click(rtc, R.id.hangup);
        Prescribing1 p = openNext(Prescribing1.class);
        assertEquals("周洋", text(p, R.id.name));
    }
}
