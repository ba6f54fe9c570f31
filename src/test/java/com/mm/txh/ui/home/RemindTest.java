/*
 * Robolectric tests for the reminder flow reached from the home tabs: a paged patient list, a
 * detail screen with profile and records, sending a notice, and the patient-info and prescription
 * screens opened from the detail. The first test logs in and walks the whole path. It then reopens
 * the list to see that the notice changed the row's state. The second test skips login by setting
 * a session key and opens the detail from a hand-built bean whose notice the server refuses. The
 * static helpers text and row are shared with YuyueGlTest.
 */
package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.home.bean.RemindPersonBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    private StandIn s;

    @Before
    public void setUp() {
        s = server();
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /**
     * Casts the found view to TextView, so an id that is missing gives a NullPointerException and
     * an id of another view type gives a ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The holder is null for any position that is not laid out, for example after scrolling away.
     * Callers scroll and wait for the holder before they use this.
     */
    static View row(RecyclerView rv, int i) {
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Starts the list from the manage entry on the tabs screen and waits for at least one child.
     * This means rows can be read as soon as it returns. Calling it again on the same tabs opens a
     * fresh list that loads the current state.
     */
    private static RemindPersonList list(BottomTabLayouts main) {
        click(main, R.id.index_manage);
        RemindPersonList l = openNext(RemindPersonList.class);
        RecyclerView rv = l.findViewById(R.id.remind_person_list_recycle);
        waitUntil("reminders", () -> rv.getChildCount() > 0);
        return l;
    }

    @Test
    public void remindersPageOpenTheDetailAndSendTheNotice() {
        passwordLogin("13800000001", "123456");
        BottomTabLayouts main = openNext(BottomTabLayouts.class);
        RecyclerView rv = list(main).findViewById(R.id.remind_person_list_recycle);
        // The first page holds 10 rows. The first scroll loads 2 more, making 12. Because that
        // page is short, the second scroll must not ask again, which leaves exactly 2 list
        // requests.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("赵敏", text(row(rv, 0), R.id.remind_person_message1));
        assertEquals("女", text(row(rv, 0), R.id.remind_person_message2));
        assertEquals("29岁", text(row(rv, 0), R.id.remind_age));
        assertEquals("未提醒", text(row(rv, 0), R.id.remind_person_message3));
        assertEquals("已提醒", text(row(rv, 1), R.id.remind_person_message3));
        scrollToEnd(rv);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 12);
        scrollToEnd(rv);
        assertEquals("a short page ends paging", 2, s.requests("/App_Member/RemindLists").size());

        // After scrolling to the end, row 0 may have been recycled. The test scrolls back and
        // waits for its holder before clicking.
        rv.scrollToPosition(0);
        waitUntil("first row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        row(rv, 0).findViewById(R.id.remind_person_list_detail).performClick();
        RemindDetail d = openNext(RemindDetail.class);
        waitUntil("profile", () -> text(d.getWindow().getDecorView(), R.id.text).equals("赵敏  女  29岁"));
        assertEquals("联系方式 13900001001", text(d.getWindow().getDecorView(), R.id.lianxi));
        // The expected date comes from LocalDate.now() in ISO form, so the check holds on whatever
        // day the test runs.
        assertEquals("复诊时间： " + LocalDate.now(), text(d.getWindow().getDecorView(), R.id.fu_time));
        RecyclerView records = d.findViewById(R.id.remindrecy);
        waitUntil("records", () -> records.getChildCount() == 1);

        click(d, R.id.reminddetail_remind);
        waitUntil("notice", () -> "提醒成功".equals(lastToast()));
        // Only the first MsgNotice request is inspected; its msgtype field names the kind of
        // notice.
        assertEquals("subsequent-visit", s.requests("/App_Member/MsgNotice").get(0).getString("msgtype"));

        click(d, R.id.user_infos);
        PatientMessage pm = openNext(PatientMessage.class);
        assertEquals("赵敏", text(pm.getWindow().getDecorView(), R.id.PatientMessage_name));
        assertEquals("女", text(pm.getWindow().getDecorView(), R.id.PatientMessage_sex));
        assertEquals("未婚", text(pm.getWindow().getDecorView(), R.id.PatientMessage_marry));
        assertEquals("示例市和平路1号", text(pm.getWindow().getDecorView(), R.id.PatientMessage_trueadress));

        row(records, 0).findViewById(R.id.item_layout).performClick();
        // Tapping the single record row starts Prescription3, carrying that record's prescript_id
        // as a string extra.
        assertEquals("1", openNext(Prescription3.class).getIntent().getStringExtra("prescript_id"));

        // A second visit to the list loads it again, and row 0 now shows the reminded label
        // because of the notice sent above.
        RecyclerView again = list(main).findViewById(R.id.remind_person_list_recycle);
        assertEquals("已提醒", text(row(again, 0), R.id.remind_person_message3));
    }

    @Test
    public void aRefusedNoticeShowsTheServersMessageAndClosesTheDialog() {
        // Setting the session key directly skips login. The bean carries only what the detail
        // screen reads, and prescript_id 999 is the one the server refuses.
        qxApplication.setSession_key("seed-session-1");
        RemindPersonBean b = new RemindPersonBean();
        b.setUuid("m-1004");
        b.setPrescript_id("999");
        b.setReturn_at("2030-01-01");
        RemindDetail d = open(RemindDetail.class, new Intent().putExtra("RemindPersonBean", b));
        waitUntil("profile", () -> text(d.getWindow().getDecorView(), R.id.text).startsWith("周洋  男"));
        // Waiting for the empty-records toast first means the toast read after the click can only
        // come from the notice reply.
        waitUntil("empty records", () -> "暂无更多数据".equals(lastToast()));
        click(d, R.id.reminddetail_remind);
        waitUntil("refusal", () -> "处方不存在".equals(lastToast()));
        // Even when the notice is refused, the dialog it opened has been dismissed.
        // getLatestDialog returns the last dialog shown, so a missing dialog would fail here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
