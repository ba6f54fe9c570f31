/*
 * Robolectric tests for the appointment management screen YuyueGl: paging through a day's
 * appointments, confirming a patient's arrival through a dialog, moving between days, and
 * cancelling the dialog. One test reaches the screen through login and the tabs. The other opens
 * it directly with a session key. Both read the adapter's JSON rows as well as the displayed text,
 * and they reuse RemindTest's text and row helpers.
 */
package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.home.RemindTest.row;
import static com.mm.txh.ui.home.RemindTest.text;
import static org.junit.Assert.*;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class YuyueGlTest {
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
     * Reads the adapter's backing array, so tests can check fields such as treat_id that are not
     * on screen. The cast fails if the screen uses another adapter type.
     */
    private static JSONArray rows(RecyclerView rv) {
        return ((YuyueGlListAdapter) rv.getAdapter()).getData();
    }

    @Test
    public void confirmingArrivalCompletesTheAppointmentAndReloads() {
        passwordLogin("13800000001", "123456");
        click(openNext(BottomTabLayouts.class), R.id.yuyuegl);
        click(openNext(YuyueList.class), R.id.hospitallist);
        YuyueGl g = openNext(YuyueGl.class);
        RecyclerView rv = g.findViewById(R.id.recycler);
        waitUntil("first page", () -> rv.getChildCount() > 0);
        // The first page holds 10 appointments, and scrolling to the end loads one more, for 11.
        assertEquals(10, rv.getAdapter().getItemCount());
        assertEquals("患者姓名：赵敏", text(row(rv, 0), R.id.so_name));
        assertEquals("预约时间：" + LocalDate.now() + "  上午", text(row(rv, 0), R.id.so_time));
        scrollToEnd(rv);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 11);

        rv.scrollToPosition(0);
        waitUntil("first row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        row(rv, 0).performClick();
        // Presses the positive button of the dialog that the row click opened.
        answer(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the list reloads from its first page: the count drops back to 10 and
        // row 0 is no longer treat 601. This shows the confirmed appointment has left the list.
        waitUntil("reloaded", () -> "操作成功！".equals(lastToast()) && rv.getAdapter().getItemCount() == 10
                && !rows(rv).getJSONObject(0).getString("treat_id").equals("601"));
        assertEquals("601", s.requests("/App_Doctor/UpdateOneDayDoctorAllTreat").get(0).getString("treat_id"));
    }

    @Test
    public void aNewDayStartsFromItsFirstPageAndCancelSendsNothing() {
        qxApplication.setSession_key("seed-session-1");
        YuyueGl g = open(YuyueGl.class);
        RecyclerView rv = g.findViewById(R.id.recycler);
        waitUntil("today", () -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(6);
        waitUntil("row 6", () -> rv.findViewHolderForAdapterPosition(6) != null);
        // Today's row 6 is an afternoon slot, while row 0 in the other test is a morning slot.
        assertEquals("预约时间：" + LocalDate.now() + "  下午", text(row(rv, 6), R.id.so_time));
        scrollToEnd(rv);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 11);
        // Moving to the next day must start that day from page 0, not continue the page count
        // reached on today's list.
        click(g, R.id.houday);
        waitUntil("tomorrow", () -> rv.getAdapter().getItemCount() == 1);
        // Index 2 is the third day request, after today's two paged loads. Its page field of 0
        // shows that paging was reset.
        assertEquals("0", s.requests("/App_Doctor/FindOneDayDoctorAllTreat").get(2).getString("page"));
        assertEquals("613", rows(rv).getJSONObject(0).getString("treat_id"));
        click(g, R.id.houday);
        // The day after tomorrow has no appointments, and going back one day must load tomorrow's
        // single row again.
        waitUntil("an empty day", () -> rv.getAdapter().getItemCount() == 0);
        click(g, R.id.qianday);
        // Waits on the laid-out children rather than the item count so that row 0 has a bound
        // holder before it is clicked.
        waitUntil("tomorrow again", () -> rv.getChildCount() == 1);
        row(rv, 0).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog must send no update request at all.
        assertTrue(s.requests("/App_Doctor/UpdateOneDayDoctorAllTreat").isEmpty());
    }
}
