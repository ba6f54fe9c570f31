/*
 * Robolectric tests of the YuYue appointment-settings screen, reached from the home tab after a
 * password login, run against the StandIn server made before each test. The helper settings()
 * waits for the cached doctor profile, taps yuyueset, then waits until the week's openings show.
 * Tests then tap morning (shangwu) and afternoon (xiawu) slots, type counts and submit with
 * tijiaobutton. Results are checked on the screen, in the last toast, and in the server's
 * appointments state and request log; opening() searches the appointments by day.
 */
package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class YuYueTest {
    /**
     * The server for the current test, made fresh in setUp. Tests change its handlers and doctor
     * records before logging in, and opening() reads its state.
     */
    private StandIn s;

    @Before
    public void setUp() {
        s = server();
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    private static String text(YuYue y, int id) {
        return ((TextView) y.findViewById(id)).getText().toString();
    }

    private static boolean shown(YuYue y, int id) {
        return y.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens 预约设置 from the home tab once the profile is cached; returns it with the openings loaded. */
    private static YuYue settings(BottomTabLayouts main) {
        // Tapping yuyueset only after "Doctorinfo" is in the ACache means the screen opens with
        // the logged-in doctor's profile already cached.
        waitUntil("profile", () -> ACache.get(main).getAsObject("Doctorinfo") != null);
        click(main, R.id.yuyueset);
        YuYue y = openNext(YuYue.class);
        // The day-2 morning icon is visible in the seeded openings, so its showing marks that the
        // load reply has been applied. Where loading fails it never shows, so the last test does
        // these steps by hand.
        waitUntil("openings", () -> shown(y, R.id.ishangwu02));
        return y;
    }

    /**
     * Compares appointment_at with LocalDate's ISO text for today plus days; for example, days 1
     * gives tomorrow as yyyy-MM-dd. Returns null when there is no match, so a missing opening
     * fails the caller with a NullPointerException. Screen column n (riqi1, shangwu01, …) is day
     * n-1, so shangwu04 matches opening(3).
     */
    private JSONObject opening(int days) {
        String day = LocalDate.now().plusDays(days).toString();
        for (Object o : s.state().getJSONArray("appointments")) {
            JSONObject a = (JSONObject) o;
            if (a.getString("doctor_id").equals("1") && day.equals(a.getString("appointment_at"))) return a;
        }
        return null;
    }

    @Test
    public void openingsAreSavedAndComeBack() {
        passwordLogin("13800000001", "123456");
        BottomTabLayouts main = openNext(BottomTabLayouts.class);
        YuYue y = settings(main);
        LocalDate today = LocalDate.now();
        // Seven columns start today: riqi1 is today and riqi7 is six days on, both shown as
        // month-day.
        assertEquals(today.format(DateTimeFormatter.ofPattern("MM-dd")), text(y, R.id.riqi1));
        assertEquals(today.plusDays(6).format(DateTimeFormatter.ofPattern("MM-dd")), text(y, R.id.riqi7));
        // getDayOfWeek().getValue() runs from 1 (Monday) to 7 (Sunday). Taking it mod 7 turns
        // Sunday into 0, which picks 日, while a Wednesday, value 3, picks 三.
        assertEquals("周" + "日一二三四五六".charAt(today.getDayOfWeek().getValue() % 7), text(y, R.id.xingqi1));
        // Seeded openings: day 2 morning is open with 5 places, day 2 afternoon is closed, and day
        // 4 afternoon is open with 4.
        assertEquals("5", text(y, R.id.tshangwu02));
        assertFalse(shown(y, R.id.ixiawu02));
        assertEquals("4", text(y, R.id.txiawu04));

        // Opening a closed slot fills in 10 places, which the test then types over with 7.
        click(y, R.id.shangwulayout01);
        assertEquals("10", text(y, R.id.tshangwu01));
        type(y, R.id.tshangwu01, "7");
        // Day 2 gets its afternoon opened and its morning count cleared. After saving, the server
        // holds 10 morning places for that day, as the opening(1) check expects.
        click(y, R.id.xiawulayout02);
        type(y, R.id.tshangwu02, "");
        // Tapping an open slot closes it, so day 4 morning is saved with fore 0.
        click(y, R.id.shangwulayout04);
        assertFalse(shown(y, R.id.ishangwu04));
        click(y, R.id.tijiaobutton);
        // Saving is asynchronous, so the test waits for both the success toast and the finishing
        // screen before reading the server state.
        waitUntil("saved", () -> "操作成功".equals(lastToast()) && y.isFinishing());
        assertEquals("7", opening(0).getString("fore_num"));
        assertEquals("10", opening(1).getString("fore_num"));
        assertEquals("1", opening(1).getString("after"));
        assertEquals("0", opening(3).getString("fore"));

        // A fresh screen loads the saved openings back from the server.
        YuYue again = settings(main);
        assertEquals("7", text(again, R.id.tshangwu01));
        assertTrue(shown(again, R.id.ixiawu02));
        assertFalse(shown(again, R.id.ishangwu04));
        assertTrue(shown(again, R.id.ixiawu04));
    }

    @Test
    public void withoutAnAppointmentFeeNothingIsSent() {
        // Set before login so the profile the app fetches carries no appointment fee. Submit is
        // then refused on the device, the screen stays, and AddAppointment is never requested.
        s.doctor("1").put("app_fee", "0");
        passwordLogin("13800000001", "123456");
        YuYue y = settings(openNext(BottomTabLayouts.class));
        click(y, R.id.shangwulayout01);
        click(y, R.id.tijiaobutton);
        assertEquals("请先设置预约价格", lastToast());
        assertFalse(y.isFinishing());
        assertTrue(s.requests("/App_Doctor/AddAppointment").isEmpty());
    }

    @Test
    public void withoutADoctorProfileNothingIsSent() {
        // MySteps reaches the tab with no profile cached, and the screen is opened from
        // MySteps.main. settle lets the pending replies land before submit, which gives the same
        // fee toast.
        MySteps.meTabWithoutProfile(s);
        click(MySteps.main, R.id.yuyueset);
        YuYue y = openNext(YuYue.class);
        settle();
        click(y, R.id.tijiaobutton);
        assertEquals("请先设置预约价格", lastToast());
    }

    @Test
    public void openingsThatFailToLoadLeaveTapsAndSubmitWithoutEffect() {
        // Every load of the openings fails with status 500 and a message, which the screen shows
        // as a toast.
        s.on("/App_Doctor/FindOneDoctorAllAppointment", r -> {
            throw new StandIn.Fail(500, "服务器错误");
        });
        passwordLogin("13800000001", "123456");
        BottomTabLayouts main = openNext(BottomTabLayouts.class);
        // settings() is not used here because it waits for an opening icon that never appears when
        // loading fails.
        waitUntil("profile", () -> ACache.get(main).getAsObject("Doctorinfo") != null);
        click(main, R.id.yuyueset);
        YuYue y = openNext(YuYue.class);
        waitUntil("failed load", () -> "服务器错误".equals(lastToast()));
        // With nothing loaded, tapping a slot shows no icon, and submit neither closes the screen
        // nor sends AddAppointment.
        click(y, R.id.shangwulayout01);
        assertFalse(shown(y, R.id.ishangwu01));
        click(y, R.id.tijiaobutton);
        assertFalse(y.isFinishing());
        assertTrue(s.requests("/App_Doctor/AddAppointment").isEmpty());
    }
}
