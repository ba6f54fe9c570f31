/*
 * Drives the phone-appointment screen Phonelist through the app's own screens and checks each step
 * against the JSON state and recorded requests of the server from `server()`. The first test logs
 * in and reaches the list through the tab and appointment screens, then follows one appointment
 * from its detail panel through binding a number, prescribing and ending. The second test seeds
 * the list directly, then checks paging, the reload after binding and stepping between days.
 * `openRow`, `index` and `treat` read the same adapter data and server state that the tests
 * change, so each one is called only after the step it depends on.
 */
package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.home.RemindTest.row;
import static com.mm.txh.ui.home.RemindTest.text;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.home.adapter.PhoneListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import standin.HomeApi;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PhonelistTest {
    private StandIn s;

    @Before
    public void setUp() {
        // Each test gets a fresh server, so changes to `phone_treats` made by one test never reach
        // the other.
        s = server();
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /** Opens the detail panel of the row with that treat_id. */
    private static void openRow(Phonelist p, String treatId) {
        // Opens one row and proves its detail panel is shown; the wait is needed because the row
        // only becomes clickable once the adapter has the row and a view holder is bound to that
        // position.
        RecyclerView rv = p.findViewById(R.id.recycler);
        waitUntil("row " + treatId, () -> index(rv, treatId) >= 0 && rv.findViewHolderForAdapterPosition(index(rv, treatId)) != null);
        row(rv, index(rv, treatId)).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.detailslayout).getVisibility());
    }

    private static int index(RecyclerView rv, String treatId) {
        // Searches the adapter's JSON data, not the views, and returns the position of the first
        // row whose `treat_id` matches, or -1 while the data is still null or lacks the row.
        JSONArray a = ((PhoneListAdapter) rv.getAdapter()).getData();
        for (int i = 0; a != null && i < a.size(); i++) if (a.getJSONObject(i).getString("treat_id").equals(treatId)) return i;
        return -1;
    }

    private static void noCall() {
        // Drains every started intent queued so far and fails if any of them dialled; this also
        // empties the queue, so later `openNext` calls start from a clean list.
        for (Intent i; (i = nextStarted()) != null; ) assertNotEquals(Intent.ACTION_CALL, i.getAction());
    }

    private JSONObject treat(String id) {
        // Reads the live server record, so it shows what the app's requests changed; `get()`
        // throws if no treat has that id.
        return (JSONObject) s.state().getJSONArray("phone_treats").stream().filter(o -> ((JSONObject) o).getString("treat_id").equals(id)).findFirst().get();
    }

    @Test
    public void aPhoneAppointmentIsBoundPrescribedAndEnded() {
        passwordLogin("13800000001", "123456");
        click(openNext(BottomTabLayouts.class), R.id.yuyuegl);
        click(openNext(YuyueList.class), R.id.phonelist);
        Phonelist p = openNext(Phonelist.class);
        View v = p.getWindow().getDecorView();
        // The date header opens on today, which the following rows depend on.
        assertEquals(LocalDate.now().toString(), text(v, R.id.ytime_text));
        openRow(p, "502");
        assertEquals("钱进", text(v, R.id.truename));
        assertEquals("男", text(v, R.id.gender));
        assertEquals("血压偏高，想咨询用药", text(v, R.id.symptom));
        assertEquals(1, ((LinearLayout) p.findViewById(R.id.imagelayout)).getChildCount());
        click(p, R.id.imagelayout);
        ImageView preview = (ImageView) ((ViewGroup) p.findViewById(R.id.viewpager)).getChildAt(0);
        waitUntil("the preview shows the patient's image", () -> preview.getDrawable() != null);
        click(p, R.id.viewpage_back);

        // Before a number is bound, prescribing is refused with a toast and no call is started,
        // and ending shows no confirmation dialog.
        click(p, R.id.kfbutton);
        assertEquals("请先点击拨打按钮关联患者信息！", lastToast());
        noCall();
        click(p, R.id.endbutton);
        assertFalse("refused until a number is bound", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(p, R.id.callphone);
        // Binding is checked on the server (`secret_no` set) rather than on screen; the dial
        // button must not start a call intent itself, which `noCall` checks after the reload.
        waitUntil("bound", () -> treat("502").get("secret_no") != null);
        waitUntil("panel closed", () -> p.findViewById(R.id.detailslayout).getVisibility() == View.GONE);
        settle(); // the list reloads with the bound number
        noCall();

        openRow(p, "502");
        click(p, R.id.kfbutton);
        // Once bound, prescribing opens step one with the patient map in the `Hinfo` extra, whose
        // `phone` entry marks a phone consultation.
        Prescribing1 rx = openNext(Prescribing1.class);
        assertEquals("phone", ((Map<?, ?>) rx.getIntent().getSerializableExtra("Hinfo")).get("phone"));
        click(p, R.id.endbutton);
        // Confirming the end dialog closes the screen and moves the server's treat to status "4".
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("closed", p::isFinishing);
        assertEquals("4", treat("502").get("treat_status"));
    }

    @Test
    public void pagesAndDayStepsStartFromTheFirstPage() {
        JSONArray all = HomeApi.phoneTreats(s);
        String today = LocalDate.now().toString();
        // Counts today's treats for doctor 1, then pads with clones of row 2 up to exactly 11
        // rows, for example n = 3 adds ids "93" to "910". That gives one full page of 10 and a
        // second page of 1. The clones copy row 2's date and doctor, so the expected counts hold
        // only while that seed row is today's and doctor 1's.
        long n = all.stream().filter(o -> today.equals(((JSONObject) o).getString("appointment_at")) && "1".equals(((JSONObject) o).getString("doctor_id"))).count();
        for (long i = n; i < 11; i++) {
            JSONObject t = (JSONObject) all.getJSONObject(2).clone();
            t.put("treat_id", "9" + i);
            all.add(t);
        }
        // Adds a yesterday row with status "2", which the status column has no text for.
        JSONObject unpaid = (JSONObject) all.getJSONObject(2).clone();
        unpaid.putAll(Map.of("treat_id", "800", "treat_status", "2", "appointment_at", LocalDate.now().minusDays(1).toString()));
        all.add(unpaid);
        qxApplication.setSession_key("seed-session-1");
        Phonelist p = open(Phonelist.class);
        RecyclerView rv = p.findViewById(R.id.recycler);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 10);
        scrollToEnd(rv);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 11);
        // Eleven distinct ids prove the second page appended new rows rather than repeating the
        // first.
        assertEquals(11, ((PhoneListAdapter) rv.getAdapter()).getData().stream().map(o -> ((JSONObject) o).getString("treat_id")).distinct().count());
        String last = ((PhoneListAdapter) rv.getAdapter()).getData().getJSONObject(10).getString("treat_id");
        scrollToEnd(rv);
        openRow(p, last);
        click(p, R.id.callphone);
        waitUntil("bound", () -> treat(last).get("secret_no") != null);
        settle();
        // The reload after binding must drop the second page and ask for page one again: 10 rows,
        // not 11.
        assertEquals("the reload after binding starts from the first page", 10, rv.getAdapter().getItemCount());
        click(p, R.id.qianday);
        waitUntil("yesterday", () -> index(rv, "800") >= 0 && rv.findViewHolderForAdapterPosition(index(rv, "800")) != null);
        assertEquals("a row without a known status shows none", "", text(row(rv, index(rv, "800")), R.id.status));
        click(p, R.id.qianday);
        assertEquals(LocalDate.now().minusDays(2).toString(), text(p.getWindow().getDecorView(), R.id.ytime_text));
        waitUntil("empty day", () -> rv.getAdapter().getItemCount() == 0 && "暂无更多数据".equals(lastToast()));
        // Five list requests precede this loop: the first page, the second page, the reload,
        // yesterday and two days back. Each forward step must send exactly one more, reaching 6, 7
        // and 8 for yesterday, today and tomorrow, so the eighth (index 7) asks for tomorrow.
        for (int i = 6; i <= 8; i++) {
            click(p, R.id.houday);
            int sent = i;
            waitUntil("next day", () -> s.requests("/App_Doctor/FindOneDayDoctorAllTreatPhysical").size() == sent);
        }
        String tomorrow = LocalDate.now().plusDays(1).toString();
        assertEquals(tomorrow, s.requests("/App_Doctor/FindOneDayDoctorAllTreatPhysical").get(7).getString("appointment_at"));
        assertEquals(tomorrow, text(p.getWindow().getDecorView(), R.id.ytime_text));
    }
}
