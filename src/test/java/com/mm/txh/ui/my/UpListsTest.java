/*
 * Robolectric tests of the 上报代办 flow. UpLists shows three risk reports with their states, and
 * tapping a row opens UpListsDetails, where a report is taken up, picked images are uploaded, and
 * the reply that finishes it is sent. The list activity is moved by hand through pause, stop,
 * restart and resume around each details screen, so it reloads when the details close. Server
 * state is checked through the risks array and the stored files. The picker result is built as a
 * ClipData of content and file Uris.
 */
package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.my.MySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class UpListsTest {
    private StandIn s;
    /**
     * Kept as a controller so openRow and backToList can move the list through its lifecycle.
     */
    private ActivityController<UpLists> list;
    private RecyclerView rv;

    @Before
    public void setUp() {
        s = server();
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /** Logs in as doctor A, opens 我的 → 上报代办 and waits for the reports. */
    private void openList() {
        meTab().findViewById(R.id.myindex_setting).performClick();
        Intent[] found = new Intent[1];
        // The tab may start other activities too, so the queue is drained and only the UpLists
        // intent is kept.
        waitUntil("UpLists started", () -> {
            for (Intent i; (i = nextStarted()) != null; )
                if (i.getComponent().getClassName().equals(UpLists.class.getName())) found[0] = i;
            return found[0] != null;
        });
        list = Robolectric.buildActivity(UpLists.class, found[0]).setup();
        rv = list.get().findViewById(R.id.uplist_recycle);
        // Waits until three reports are present and laid out before any row is read.
        waitUntil("reports", () -> rv.getAdapter().getItemCount() == 3 && rv.getChildCount() > 0);
    }

    /** Taps a row: the list goes to the background and the report's screen opens with the row. */
    private UpListsDetails openRow(int i) {
        row(rv, i).performClick();
        // Paused before the details screen starts and stopped after, the order Android uses when a
        // new screen covers the list.
        list.pause();
        UpListsDetails d = openNext(UpListsDetails.class);
        list.stop();
        return d;
    }

    /** The report's screen closed: the list comes back and reloads. */
    private void backToList(UpListsDetails d) {
        waitUntil("details closed", d::isFinishing);
        // Restart and resume make the list reload, so a finished report shows its new state.
        list.restart().resume();
    }

    /**
     * Finds a report in the server's state by risk_id and returns null when none matches.
     */
    private JSONObject risk(String id) {
        for (Object o : s.state().getJSONArray("risks"))
            if (((JSONObject) o).getString("risk_id").equals(id)) return (JSONObject) o;
        return null;
    }

    private static byte[] png(int rgb) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // One pixel in the given colour makes each image's bytes distinct, so an upload can be
        // matched to its source.
        img.setRGB(1, 1, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Uri pngFile(String name, byte[] data) throws Exception {
        // Written under the cache directory so a file Uri can point at it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), data);
        return Uri.fromFile(f);
    }

    /** Taps 添加图片 and answers the system picker with the given Uris, as it returns them. */
    private void pick(UpListsDetails d, Uri... uris) {
        click(d, R.id.addimage);
        Intent asked = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        Intent result = new Intent();
        // The first Uri starts the ClipData and the rest are added as items, the shape a
        // multi-select picker returns.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) clip.addItem(new ClipData.Item(uris[i]));
        result.setClipData(clip);
        // Delivered through the shadow as the result of the request the details screen made.
        shadowOf(d).receiveResult(asked, Activity.RESULT_OK, result);
    }

    /**
     * Counts the children of an image row; in the edit row, the add button is one of them.
     */
    private static int images(Activity a, int id) {
        return ((LinearLayout) a.findViewById(id)).getChildCount();
    }

    @Test
    public void newReportIsTakenUpThenFinishedWithReplyAndPickedImages() throws Exception {
        openList();
        // The three rows cover the three states: 未处理, 处理中 and 已处理.
        assertEquals("事件编号：9003", text(row(rv, 0), R.id.name));
        assertEquals("上报时间：2024-05-22 09:30:00", text(row(rv, 0), R.id.brief));
        assertEquals("未处理", text(row(rv, 0), R.id.state_text));
        assertEquals("处理中", text(row(rv, 1), R.id.state_text));
        assertEquals("已处理", text(row(rv, 2), R.id.state_text));

        UpListsDetails d = openRow(0);
        assertEquals("周洁", text(d, R.id.name));
        assertEquals("病区走廊地面湿滑，有患者险些摔倒。", text(d, R.id.content));
        // The new report shows its one image, and its reply section stays hidden until it is taken
        // up.
        assertEquals(1, images(d, R.id.imagelayout));
        assertEquals(View.GONE, d.findViewById(R.id.my_uplayout1).getVisibility());
        assertEquals("点击处理", text(d, R.id.chuli_button));

        click(d, R.id.chuli_button);
        waitUntil("taken up", () -> "提交结果".equals(text(d, R.id.chuli_button)));
        // Taking up the report sets dispose_state to "1" on the server and shows the reply
        // section.
        assertEquals("1", risk("9003").getString("dispose_state"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.my_uplayout1).getVisibility());

        // The system picker hands back a document (content) Uri and a file Uri.
        byte[] a = png(0xff0000), b = png(0x00ff00);
        // A content Uri has no file behind it, so the resolver gets a stream for it; the pick
        // mixes it with a file Uri.
        Uri doc = Uri.parse("content://com.android.providers.media.documents/document/image%3A41");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(doc, () -> new ByteArrayInputStream(a));
        pick(d, doc, pngFile("b.png", b));
        // The add button plus one thumbnail per picked image: 1 + 2 = 3.
        assertEquals("add button and two thumbnails", 3, images(d, R.id.my_imagelayout));

        // Without a reply the images are uploaded but the result is refused; the retry sends each image once.
        click(d, R.id.chuli_button);
        // The server refuses a missing reply with this message.
        waitUntil("refusal", () -> "请填写处理结果".equals(lastToast()));
        type(d, R.id.input_text, "已放置警示牌并拖干地面。");
        click(d, R.id.chuli_button);
        backToList(d);
        // No progress dialog may remain open after the result is sent.
        for (Dialog g : ShadowDialog.getShownDialogs()) assertFalse("a progress dialog still shows", g instanceof ProgressDialog && g.isShowing());
        // Two images sent in each of two attempts: 2 × 2 = 4 upload requests.
        assertEquals(4, s.requests("/App_Prescript/Upload").size());
        JSONObject done = risk("9003");
        assertEquals("2", done.getString("dispose_state"));
        JSONArray att = done.getJSONArray("hospitalRiskAttachment02");
        assertEquals(2, att.size());
        // Attachment paths start with StandIn.FILES, and the rest of the path names the stored
        // file.
        byte[] first = s.file(att.getJSONObject(0).getString("attachment").substring(StandIn.FILES.length()));
        byte[] second = s.file(att.getJSONObject(1).getString("attachment").substring(StandIn.FILES.length()));
        // Upload order is not fixed, so either order of the two images passes.
        assertTrue("the picked images were uploaded", Arrays.equals(first, a) && Arrays.equals(second, b)
                || Arrays.equals(first, b) && Arrays.equals(second, a));

        // The reload after resume must show the report as finished.
        waitUntil("list shows it finished", () -> "已处理".equals(text(row(rv, 0), R.id.state_text)));
        UpListsDetails again = openRow(0);
        // A finished report shows its reply read-only, its two images without the add button, and
        // no action button.
        assertEquals("已放置警示牌并拖干地面。", text(again, R.id.input_text));
        assertFalse(again.findViewById(R.id.input_text).isEnabled());
        assertEquals(2, images(again, R.id.my_imagelayout));
        assertEquals(View.GONE, again.findViewById(R.id.chuli_button).getVisibility());
    }

    @Test
    public void refusedResultAndFailedUploadKeepTheReportInProgressUntilARetry() throws Exception {
        openList();
        UpListsDetails d = openRow(1);
        // Report 9002 is already in progress, so its button already reads 提交结果.
        assertEquals("9002", text(d, R.id.risk_id));
        assertEquals(2, images(d, R.id.imagelayout));
        assertEquals("提交结果", text(d, R.id.chuli_button));

        // No reply: the server refuses, its message shows and the spinner closes.
        click(d, R.id.chuli_button);
        waitUntil("refusal", () -> "请填写处理结果".equals(lastToast()));
        // The progress dialog must close after the refusal.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(d.isFinishing());

        // One picked file is empty: its upload fails, so no result is sent.
        type(d, R.id.input_text, "已紧固。");
        pick(d, pngFile("empty.png", new byte[0]), pngFile("ok.png", png(0x0000ff)));
        click(d, R.id.chuli_button);
        // The wait also requires that no OkHttp calls are still running, so a late reply cannot
        // change what the following checks read.
        waitUntil("both uploads answered", () -> s.requests("/App_Prescript/Upload").size() == 2
                && OkHttpUtils.getOkHttpClient().dispatcher().runningCallsCount() == 0 && "请选择上传的文件".equals(lastToast()));
        // Only the earlier refused attempt reached UpdateHospitalRisk; the failed upload kept this
        // attempt's result from being sent.
        assertEquals(1, s.requests("/App_Member/UpdateHospitalRisk").size());
        assertFalse(d.isFinishing());
        // The report stays in progress, with dispose_state "1".
        assertEquals("1", risk("9002").getString("dispose_state"));

        // A new pick replaces the old one: only its image is sent and the report finishes.
        byte[] c = png(0xffff00);
        pick(d, pngFile("c.png", c));
        // The new pick replaced both earlier images, leaving the add button plus one thumbnail.
        assertEquals(2, images(d, R.id.my_imagelayout));
        click(d, R.id.chuli_button);
        backToList(d);
        JSONArray att = risk("9002").getJSONArray("hospitalRiskAttachment02");
        assertEquals(1, att.size());
        // The single attachment holds exactly the bytes of image c.
        assertArrayEquals(c, s.file(att.getJSONObject(0).getString("attachment").substring(StandIn.FILES.length())));
        assertEquals("已紧固。", risk("9002").getString("reply"));
        waitUntil("list shows it finished", () -> "已处理".equals(text(row(rv, 1), R.id.state_text)));
    }
}
