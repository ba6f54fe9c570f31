/*
 * Robolectric tests for the doctor's chat: the conversation list and its tab badge, a
 * conversation's history, sending text with the socket online or offline, sending images from the
 * gallery and the camera, incoming patient messages, image rows that are bound again while a load
 * is pending, and ending a chat. messages() logs in, builds the tabs activity from the started
 * intent, optionally goes online, and opens the messages tab; each test starts there. Results are
 * checked three ways: against the StandIn server's requests, against the chat store in
 * server.state(), and against the adapters' data and views. MessageApi.patientSays pushes a
 * patient message through the server.
 */
package com.mm.txh.ui.message;

import static com.mm.txh.TestSupport.click;
import static com.mm.txh.TestSupport.lastToast;
import static com.mm.txh.TestSupport.openNext;
import static com.mm.txh.TestSupport.passwordLogin;
import static com.mm.txh.TestSupport.type;
import static com.mm.txh.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.TestSupport;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.message.adapter.MsgAdapter;
import com.mm.txh.ui.message.adapter.MsgDetailsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.MessageApi;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private StandIn server;
    private qxApplication app;
    /**
     * Set by messages(). The controller is kept so a test can pause, stop and restart the tabs
     * screen's lifecycle.
     */
    private BottomTabLayouts tabs;
    private ActivityController<BottomTabLayouts> tabsScreen;

    @Before
    public void setUp() {
        server = TestSupport.server();
        app = (qxApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void settleReplies() {
        TestSupport.settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /** Logs in as doctor A, waits for the profile, optionally goes online, opens the messages tab. */
    private RecyclerView messages(boolean online) {
        passwordLogin("13800000001", "123456");
        // A one-element array lets the lambda hand the started intent out. nextStarted is consumed
        // when read, so the value must be captured inside the wait.
        Intent[] started = new Intent[1];
        waitUntil("tabs", () -> (started[0] = TestSupport.nextStarted()) != null);
        assertEquals(BottomTabLayouts.class.getName(), started[0].getComponent().getClassName());
        // Robolectric records started activities without running them, so the tabs screen is built
        // by hand from the recorded intent.
        tabsScreen = Robolectric.buildActivity(BottomTabLayouts.class, started[0]).setup();
        tabs = tabsScreen.get();
        // Waits for the profile request before going online or opening the tab.
        waitUntil("profile", () -> !server.requests("/App_Doctor/ListDoctor").isEmpty());
        if (online) {
            click(tabs, R.id.switch1);
            // The switch binds the socket, and the server reports the doctor online once it has.
            waitUntil("bound socket", () -> server.online(doctor()));
        }
        click(tabs, R.id.tab_message);
        RecyclerView rv = tabs.findViewById(R.id.msg_recyclerview);
        // The logged-in doctor has exactly two conversations.
        waitUntil("conversations", () -> rv.getChildCount() == 2);
        return rv;
    }

    private JSONObject doctor() {
        return server.doctor("1");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list and opens the chat it starts, once its history has loaded. */
    private MessageDetails chat(RecyclerView list, int row) {
        // getChildAt counts attached children, so row here is a position on screen, not an adapter
        // position.
        list.getChildAt(row).performClick();
        MessageDetails d = openNext(MessageDetails.class);
        // The loading label is hidden once the history has arrived.
        waitUntil("history", () -> d.findViewById(R.id.load_text).getVisibility() == View.GONE);
        return d;
    }

    private static JSONArray shown(MessageDetails d) {
        // Index 0 of this data is the newest message, since the list uses a reverse layout.
        return ((MsgDetailsAdapter) ((RecyclerView) d.findViewById(R.id.msg_recyclerview)).getAdapter()).getData();
    }

    private JSONObject conversation(String uuid) {
        // Searches the server's chat store for doctor 1's conversation with that patient, and
        // fails with the uuid when there is none.
        for (Object o : server.state().getJSONArray("chats")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("doctor_id").equals("1") && c.getString("uuid").equals(uuid)) return c;
        }
        throw new AssertionError(uuid);
    }

    private JSONArray stored(String uuid) {
        // Returns the stored array itself, so clearing it empties the server's copy of that
        // conversation.
        return conversation(uuid).getJSONArray("messages");
    }

    private static JSONObject last(JSONArray a) {
        return a.getJSONObject(a.size() - 1);
    }

    /**
     * An all-black PNG, 64 wide and 48 high, so its drawable can be told apart by intrinsic width.
     */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Sends the image the picker or camera handed back and checks upload, socket frame, store and screen. */
    private void sentImage(MessageDetails d, byte[] image) {
        // Sizes are taken before the wait, so the new frame is found at index frames and the new
        // stored message is the last one.
        int frames = server.requests("/wss/image").size(), before = stored("m-1001").size();
        waitUntil("image stored", () -> stored("m-1001").size() == before + 1);
        JSONObject frame = server.requests("/wss/image").get(frames), m = last(stored("m-1001"));
        String url = m.getString("attachment");
        assertEquals(url, frame.getString("attachment"));
        // Removing the StandIn.FILES prefix from the URL gives the server's file name, and the
        // uploaded bytes must match what was picked.
        assertArrayEquals(image, server.file(url.substring(StandIn.FILES.length())));
        // The stored message's uuid is the doctor's id, 1, which marks it as sent by the doctor.
        assertEquals("1", m.getString("uuid"));
        assertEquals("image", shown(d).getJSONObject(0).getString("msg_type"));
        assertEquals(url, shown(d).getJSONObject(0).getString("attachment"));
        RecyclerView rv = d.findViewById(R.id.msg_recyclerview);
        waitUntil("image row", () -> rv.findViewHolderForAdapterPosition(0) != null
                && rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.msg_image).getVisibility() == View.VISIBLE);
    }

    @Test
    public void listShowsConversationsReloadsOnAMessageAndMarksTheTab() {
        RecyclerView list = messages(true);
        assertEquals("赵敏", text(list.getChildAt(0), R.id.nickname));
        assertEquals("[图片]", text(list.getChildAt(0), R.id.content));
        // Formats with the default time zone, the same way the row does, so the expected text
        // holds in any zone.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1714530120000L)), text(list.getChildAt(0), R.id.time));
        assertEquals("钱进", text(list.getChildAt(1), R.id.nickname));
        assertEquals("先按原剂量，下周复查。", text(list.getChildAt(1), R.id.content));

        // Leaves the messages tab so that an incoming message must raise the badge and reload the
        // list in the background.
        click(tabs, R.id.tab_home);
        int loads = server.requests("/App_Member/Lists").size();
        MessageApi.patientSays(server, doctor(), "m-1002", "text", "血压又高了");
        View badge = tabs.findViewById(R.id.tab_message_badge);
        waitUntil("badge", () -> badge.getVisibility() == View.VISIBLE);
        waitUntil("reload", () -> server.requests("/App_Member/Lists").size() > loads);
        click(tabs, R.id.tab_message);
        // Opening the tab hides the badge, and the reloaded list puts the conversation with the
        // newest message first.
        assertEquals(View.GONE, badge.getVisibility());
        waitUntil("newest first", () -> "钱进".equals(text(list.getChildAt(0), R.id.nickname)));
        assertEquals("血压又高了", text(list.getChildAt(0), R.id.content));
    }

    @Test
    public void openingAConversationShowsItsHistoryTitledWithThePatient() {
        MessageDetails d = chat(messages(false), 0);
        assertEquals("赵敏", ((TextView) d.findViewById(R.id.navigation_title)).getText().toString());
        JSONArray a = shown(d);
        assertEquals(3, a.size());
        assertEquals("image", a.getJSONObject(0).getString("msg_type"));
        assertEquals("医生您好，我最近总是胸闷。", a.getJSONObject(2).getString("msg_content"));
        RecyclerView rv = d.findViewById(R.id.msg_recyclerview);
        waitUntil("rows", () -> rv.getChildCount() == 3);
        // reverse layout: the oldest, the patient's, is the top row; the doctor's reply is in its own layout
        assertEquals("胸闷多久了？有没有心慌？", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.text));
        assertEquals("医生您好，我最近总是胸闷。", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.bierentext));
        // In an open conversation the send button is visible.
        assertEquals(View.VISIBLE, d.findViewById(R.id.sendmsg_botton).getVisibility());
    }

    @Test
    public void sentTextAppearsAtOnceAndIsStored() {
        RecyclerView list = messages(true);
        MessageDetails d = chat(list, 0);
        type(d, R.id.msg_edittext, "请做个心电图");
        click(d, R.id.sendmsg_botton);
        // Idling runs the posted UI update. The sent text is on screen before the server has
        // stored it, and the input is cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请做个心电图", shown(d).getJSONObject(0).getString("msg_content"));
        assertEquals("", ((TextView) d.findViewById(R.id.msg_edittext)).getText().toString());
        waitUntil("stored", () -> stored("m-1001").size() == 4);
        JSONObject m = last(stored("m-1001"));
        assertEquals("请做个心电图", m.getString("msg_content"));
        assertEquals("m-1001", m.getString("to_uuid"));
        // The text frame carries the hospital id 1.
        assertEquals("1", server.requests("/wss/text").get(0).getString("hospital_id"));

        // a conversation with no messages yet: the first one is shown and stored as well
        stored("m-1001").clear();
        // Reopening loads the now-empty history before a new message is sent.
        d = chat(list, 0);
        type(d, R.id.msg_edittext, "先量个血压");
        click(d, R.id.sendmsg_botton);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("先量个血压", shown(d).getJSONObject(0).getString("msg_content"));
        waitUntil("first stored", () -> stored("m-1001").size() == 1);
    }

    @Test
    public void withTheSocketOfflineNothingIsSent() {
        MessageDetails d = chat(messages(false), 0);
        type(d, R.id.msg_edittext, "在吗");
        click(d, R.id.sendmsg_botton);
        // With no socket bound, sending shows the disconnected toast, adds nothing to the list,
        // keeps the draft and sends no frame.
        assertEquals("网络连接已断开，请稍后再试！", lastToast());
        assertEquals(3, shown(d).size());
        assertEquals("在吗", ((TextView) d.findViewById(R.id.msg_edittext)).getText().toString());
        assertTrue(server.requests("/wss/text").isEmpty());
    }

    @Test
    public void imagesFromTheGalleryAndTheCameraAreUploadedSentAndShown() throws Exception {
        MessageDetails d = chat(messages(true), 0);
        byte[] picked = png();
        File f = new File(d.getCacheDir(), "gallery.png");
        Files.write(f.toPath(), picked);
        click(d, R.id.xiangce);
        // The picker is started for a result, and its result is delivered back with the file URI
        // as data.
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        sentImage(d, picked);

        click(d, R.id.paizhao);
        Intent camera = shadowOf(d).getNextStartedActivityForResult().intent;
        // The camera intent names an output URI from the app's FileProvider.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = png();
        photo[photo.length - 20] ^= 1; // another image than the picked one
        assertEquals("com.mm.txh.utilcode.fileprovider", out.getAuthority());
        Files.write(new File(app.getFilePath(), out.getLastPathSegment()).toPath(), photo); // the camera writes it
        // The camera's result carries no data, so the screen must read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
        sentImage(d, photo);
        // The 3 history messages plus the two images give 5.
        assertEquals(5, shown(d).size());
    }

    @Test
    public void cancelledPickerOrCameraSendsNothing() {
        MessageDetails d = chat(messages(true), 0);
        click(d, R.id.xiangce);
        // Cancelled results from both the picker and the camera.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(d, R.id.paizhao);
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // No upload is requested, and the list still shows only the 3 history messages.
        assertTrue(server.requests("/App_Prescript/Upload").isEmpty());
        assertEquals(3, shown(d).size());
    }

    @Test
    public void aPatientMessageAppearsInTheOpenChat() {
        MessageDetails d = chat(messages(true), 0);
        MessageApi.patientSays(server, doctor(), "m-1001", "text", "好的，明天去做");
        // A patient message pushed while the chat is open is added at index 0 and bound in the
        // patient's own text view.
        waitUntil("shown", () -> shown(d).size() == 4);
        assertEquals("好的，明天去做", shown(d).getJSONObject(0).getString("msg_content"));
        RecyclerView rv = d.findViewById(R.id.msg_recyclerview);
        waitUntil("patient row", () -> rv.findViewHolderForAdapterPosition(0) != null
                && "好的，明天去做".equals(text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.bierentext)));
        // An image message from the patient appears with its URL as the attachment.
        String url = server.fileUrl("chat_ecg_1001.png");
        MessageApi.patientSays(server, doctor(), "m-1001", "image", url);
        waitUntil("image shown", () -> shown(d).size() == 5);
        assertEquals(url, shown(d).getJSONObject(0).getString("attachment"));
    }

    /**
     * The drawable in the patient's image view for that row, or null while the image has not
     * loaded.
     */
    private static Drawable image(RecyclerView rv, int row) {
        return ((ImageView) rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.bieren_msg_image)).getDrawable();
    }

    @Test
    public void rowsBoundAgainWhileAnImageLoadsShowOnlyTheirOwnImage() throws Exception {
        MessageDetails d = chat(messages(true), 0);
        RecyclerView rv = d.findViewById(R.id.msg_recyclerview);
        // The attachment of the newest history message, an image that is already served.
        String ecg = shown(d).getJSONObject(0).getString("attachment");
        waitUntil("seeded image", () -> rv.findViewHolderForAdapterPosition(0) != null && image(rv, 0) != null);
        // The image stored here is the 64-wide PNG from png().
        String wide = server.putFile("wide.png", png());
        synchronized (server) { // the stand-in serves no file meanwhile: the new image is still on its way
            MessageApi.patientSays(server, doctor(), "m-1001", "image", wide);
            waitUntil("new image", () -> shown(d).size() == 4);
            MessageApi.patientSays(server, doctor(), "m-1001", "image", ecg);
            waitUntil("seeded image again", () -> shown(d).size() == 5);
            // Idling inside the lock rebinds the rows while the wide image is still pending. After
            // this, the repeated image is at position 0, the wide one at 1, and the original at 2.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The wide image must land only in row 1, the row whose message carries it.
        waitUntil("new image shown", () -> image(rv, 1) != null && image(rv, 1).getIntrinsicWidth() == 64);
        // Lets any late load finish before rows 0 and 2 are checked still to show the 48-wide
        // image.
        TestSupport.settle();
        assertEquals(48, image(rv, 0).getIntrinsicWidth());
        assertEquals(48, image(rv, 2).getIntrinsicWidth());
    }

    /**
     * Checks the end button's label and visibility, clicks it, and returns the confirmation dialog
     * it shows.
     */
    private AlertDialog endChat(MessageDetails d) {
        TextView end = d.findViewById(R.id.navigation_right_text);
        assertEquals("结束聊天", end.getText().toString());
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void endingTheChatClosesItAndTheEndedChatHasNoSendButton() {
        RecyclerView list = messages(false);
        MessageDetails d = chat(list, 0);
        // Pausing and stopping the tabs screen here means that restarting it later reloads the
        // list, as on a return from the chat.
        tabsScreen.pause().stop();
        endChat(d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("closed", d::isFinishing);
        assertEquals("与赵敏聊天结束！", lastToast());
        // The EndImage request names the patient whose chat was ended.
        assertEquals("m-1001", server.requests("/App_Member/EndImage").get(0).getString("to_uuid"));

        // back on the list, which reloads: the row now carries start "0"
        tabsScreen.restart().start().resume();
        // The reload is recognised by row 0's start field becoming 0.
        waitUntil("reloaded", () -> "0".equals(((MsgAdapter) list.getAdapter()).getData().getJSONObject(0).getString("start")));
        d = chat(list, 0);
        // An ended chat hides the send button and the add panel, and clears the end text.
        assertEquals(View.GONE, d.findViewById(R.id.sendmsg_botton).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.msgaddlayout).getVisibility());
        assertEquals("", ((TextView) d.findViewById(R.id.navigation_right_text)).getText().toString());
    }

    @Test
    public void endChatCancelledOrRefusedKeepsTheScreen() {
        MessageDetails d = chat(messages(false), 0);
        // Cancelling the confirmation sends no end request.
        endChat(d).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests("/App_Member/EndImage").isEmpty());
        // ended meanwhile elsewhere: the server refuses, the screen stays
        conversation("m-1001").put("start", "0");
        endChat(d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("refused", () -> "聊天已结束".equals(lastToast()));
        // After the refusal toast the chat stays open.
        assertFalse(d.isFinishing());
    }
}
