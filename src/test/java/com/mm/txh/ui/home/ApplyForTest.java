/*
 * Drives the doctor's purchase-application screens end to end against the StandIn server: the
 * list, its details, cancelling, prescribing from an application, and paging. Each test starts
 * from server(), which resets the seed and the app's statics, and ends by letting replies still on
 * their way settle. The helpers open screens through openNext as the app starts them, wait on the
 * main looper until rows are bound, and read the server's own state to check what an action
 * changed. back() replays pause and resume, which is how a screen that is shown again reloads its
 * list.
 */
package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ApplyForTest {
    /**
     * The server for this test, reset to its seed in setUp; its requests and state are what the
     * assertions read.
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

    /** Logs in as doctor A and taps the home entry 申请购药; returns the list once it shows rows. */
    private static ApplyFor list() {
        // Doctor A holds the role that opens 申请购药; the account without it is used in
        // withoutTheRoleTheEntrySaysNoPermission.
        passwordLogin("13800000001", "123456");
        click(openNext(BottomTabLayouts.class), R.id.index_applyfor);
        return shown(openNext(ApplyFor.class));
    }

    private static ApplyFor shown(ApplyFor a) {
        RecyclerView rv = a.findViewById(R.id.recycler);
        // Rows arrive with a network reply on the main looper, so the list is only usable once at
        // least one child is laid out.
        waitUntil("rows", () -> rv.getChildCount() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static View row(Activity a, int list, int i) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws if the row is off screen; state() handles that case instead.
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(i).itemView;
    }

    /** The state shown in a list row, or null while the row is not laid out. */
    private static String state(ApplyFor a, int i) {
        RecyclerView.ViewHolder h = ((RecyclerView) a.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(i);
        // A null result lets waitUntil keep polling while the list is rebuilt after a reload.
        return h == null ? null : text(h.itemView, R.id.state);
    }

    /** Taps a row of the list and opens the details screen it starts. */
    private static ApplyForDetails details(ApplyFor a, int i) {
        row(a, R.id.recycler, i).performClick();
        ApplyForDetails d = openNext(ApplyForDetails.class);
        RecyclerView rv = d.findViewById(R.id.applyfordetails_recycle);
        // Waits until every medicine row is bound, not just the first, because the tests read rows
        // by position and the total after them.
        waitUntil("medicines", () -> rv.getChildCount() > 0 && rv.getChildCount() == rv.getAdapter().getItemCount());
        return d;
    }

    /** The screen shown again after the one above it closed. */
    private static void back(Activity a) {
        // Pausing and then resuming the same screen is how the app sees it come back into view
        // after the screen above it closed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    private JSONObject apply(String id) {
        // Returns the object held in the server's state, not a copy, so a put on it changes what
        // the server answers next; null if no application has that id.
        for (Object o : s.state().getJSONArray("applies")) if (((JSONObject) o).getString("apply_id").equals(id)) return (JSONObject) o;
        return null;
    }

    @Test
    public void listShowsTheDoctorsApplications() {
        ApplyFor a = list();
        // The seed holds three applications for doctor A, and their order sets which row is
        // pending, which is a meal and which is cancelled.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter().getItemCount());
        View first = row(a, R.id.recycler, 0);
        assertEquals("赵敏", text(first, R.id.name));
        assertEquals("自主购药", text(first, R.id.type));
        assertEquals("待处理", text(first, R.id.state));
        assertEquals("降压调理套餐", text(row(a, R.id.recycler, 1), R.id.type));
        assertEquals("已取消", text(row(a, R.id.recycler, 2), R.id.state));
        // The first list request asks for pages of 10, the size paging later relies on.
        assertEquals("10", s.requests("/App_Prescript/DoctorApplyLists").get(0).getString("limit"));
    }

    @Test
    public void withoutTheRoleTheEntrySaysNoPermission() {
        // This account lacks the role, so tapping the entry should only show a toast.
        passwordLogin("13800000003", "345678");
        click(openNext(BottomTabLayouts.class), R.id.index_applyfor);
        waitUntil("toast", () -> "暂无权限！".equals(lastToast()));
        Intent i;
        while ((i = nextStarted()) != null) assertNotEquals(ApplyFor.class.getName(), i.getComponent().getClassName());
        assertTrue(s.requests("/App_Prescript/DoctorApplyLists").isEmpty());
    }

    @Test
    public void detailsShowTheMedicinesAndTheTotal() {
        ApplyFor a = list();
        ApplyForDetails self = details(a, 0);
        assertEquals("基本信息: 赵敏 女 29岁", text(self, R.id.userinfo));
        assertEquals("自主购药", text(self, R.id.detailstype));
        assertEquals("是。", text(self, R.id.self));
        assertEquals("否。", text(self, R.id.used));
        View med = row(self, R.id.applyfordetails_recycle, 0);
        assertEquals("1. 硝苯地平缓释片", text(med, R.id.product_name));
        assertEquals("x2", text(med, R.id.product_amount));
        assertEquals("¥: 12.50", text(med, R.id.price));
        assertEquals("33.00", text(self, R.id.d_sum));
        // 开方 is offered only while an application is still pending.
        assertEquals(View.VISIBLE, self.findViewById(R.id.to_prescribing).getVisibility());

        ApplyForDetails meal = details(a, 1);
        assertEquals("降压调理套餐", text(meal, R.id.detailstype));
        assertEquals("疗程量：1.5", text(meal, R.id.meal_course));
        // The meal rows show amounts with one decimal, unlike the x2 of a self-bought application.
        assertEquals("x3.0", text(row(meal, R.id.applyfordetails_recycle, 0), R.id.product_amount));
        assertEquals("x6.0", text(row(meal, R.id.applyfordetails_recycle, 1), R.id.product_amount));
        assertEquals("99.00", text(meal, R.id.d_sum));

        // decimal prices: 19.9 x 1 x 3 and 12.25 x 1
        JSONObject odd = (JSONObject) apply("2").clone();
        // Replaces the medicines of a clone of the meal application, so the server's record stays
        // as seeded.
        odd.put("medicants", "[{\"product_name\":\"药\",\"product_price\":\"19.9\",\"product_amount\":\"1\"}]");
        // The existing comment's 19.9 x 1 x 3 gives 59.7, which must show with two decimals as
        // 59.70, without float noise.
        assertEquals("59.70", text(open(ApplyForDetails.class, new Intent().putExtra("applyfor_info", odd)), R.id.d_sum));
        // With apply_category "1" the total must be price times amount only: 12.25 x 1 shows as
        // 12.25.
        odd.put("apply_category", "1");
        odd.put("medicants", "[{\"product_name\":\"药\",\"product_price\":\"12.25\",\"product_amount\":\"1\"}]");
        ApplyForDetails two = open(ApplyForDetails.class, new Intent().putExtra("applyfor_info", odd));
        assertEquals("12.25", text(two, R.id.d_sum));
        // The single row may bind after the total is set, so the test waits for it before reading
        // its price.
        waitUntil("row", () -> ((RecyclerView) two.findViewById(R.id.applyfordetails_recycle)).getChildCount() == 1);
        assertEquals("¥: 12.25", text(row(two, R.id.applyfordetails_recycle, 0), R.id.price));
    }

    @Test
    public void cancelWithARemarkTurnsTheApplicationCancelled() {
        ApplyFor a = list();
        ApplyForDetails d = details(a, 0);
        type(d, R.id.cancel_edittext, "请到门诊面诊");
        click(d, R.id.cancel_applyfor);
        // Cancelling asks for confirmation first; the positive button sends CancelApply with the
        // typed remark.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("cancelled", d::isFinishing);
        assertEquals("取消成功！", lastToast());
        assertEquals("请到门诊面诊", s.requests("/App_Prescript/CancelApply").get(0).getString("doctor_remark"));

        back(a);
        // The list reloads on resume, so the first row turns 已取消 only once that reply arrives.
        waitUntil("state", () -> "已取消".equals(state(a, 0)));
        ApplyForDetails again = details(a, 0);
        // A cancelled application shows the saved remark, and both actions are hidden.
        assertEquals("取消备注：请到门诊面诊", text(again, R.id.cancel_edittext));
        assertEquals(View.GONE, again.findViewById(R.id.cancel_applyfor).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.to_prescribing).getVisibility());
    }

    @Test
    public void prescribeFromAMealApplication() {
        ApplyFor a = list();
        // Row 1 is the meal application, whose medicines and course carry on to the prescription.
        ApplyForDetails d = details(a, 1);
        click(d, R.id.to_prescribing);
        Prescribing1 p1 = openNext(Prescribing1.class);
        assertEquals("钱进", text(p1, R.id.name));
        assertEquals("男", text(p1, R.id.gender));
        assertEquals("56", text(p1, R.id.age));
        assertEquals("糖尿病伴高血压，长期服药", text(p1, R.id.edit_jieguo));
        assertEquals("早晚饭后各服一次", text(p1, R.id.edit_yizhu));
        assertEquals("an application is not a call", View.GONE, p1.findViewById(R.id.falseend_button).getVisibility());

        click(p1, R.id.prescribing1_next);
        Prescribing2 p2 = openNext(Prescribing2.class);
        android.view.ViewGroup rows = p2.findViewById(R.id.single_addlayout);
        // Each meal medicine becomes one row on the second prescribing screen, with the amounts 3
        // and 6 from the details.
        assertEquals(2, rows.getChildCount());
        assertEquals("缬沙坦胶囊", text(rows.getChildAt(0), R.id.layout_single_button_name));
        assertEquals("3", text(rows.getChildAt(0), R.id.layout_single_sum));
        assertEquals("6", text(rows.getChildAt(1), R.id.layout_single_sum));

        click(p2, R.id.prescribing2_finish);
        waitUntil("prescribed", p2::isFinishing);
        JSONObject sent = s.requests("/App_Prescript/PrescriptApply").get(0);
        // The prescription is tied back to the application by its apply_id and the patient's uuid.
        assertEquals("2", sent.getString("apply_id"));
        assertEquals("m-1002", sent.getString("uuid"));
        assertEquals("1", apply("2").getString("apply_dispose"));
        JSONArray all = s.state().getJSONArray("prescriptions");
        // The newest prescription in the server state carries the same 99.00 total that the
        // details screen showed.
        assertEquals("99.00", all.getJSONObject(all.size() - 1).getString("total_price"));

        // Once the prescription is sent, each screen below closes itself when it comes back into
        // view, down to the list.
        back(p1);
        assertTrue(p1.isFinishing());
        back(d);
        assertTrue("the details close by themselves", d.isFinishing());
        back(a);
        // The reload on resume shows the meal application as 已开方.
        waitUntil("state", () -> "已开方".equals(state(a, 1)));
    }

    @Test
    public void pagesAppendUntilAShortPageAndAnEmptyReloadClears() {
        // Adds ten copies of the first application with new ids, so there are 13 in all: a full
        // page of 10, then a short page of 3.
        JSONArray applies = s.state().getJSONArray("applies");
        for (int i = 0; i < 10; i++) {
            JSONObject c = (JSONObject) applies.getJSONObject(0).clone();
            c.put("apply_id", String.valueOf(100 + i));
            applies.add(c);
        }
        // Opens the list directly with a session key rather than logging in, so every list request
        // comes from this screen.
        qxApplication.setSession_key("seed-session-1");
        ApplyFor a = shown(open(ApplyFor.class));
        RecyclerView rv = a.findViewById(R.id.recycler);
        assertEquals(10, rv.getAdapter().getItemCount());
        scrollToEnd(rv);
        // The second request asks for page "1", so pages are counted from 0 and the 3 new rows are
        // appended to the 10.
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 13);
        assertEquals("1", s.requests("/App_Prescript/DoctorApplyLists").get(1).getString("page"));
        scrollToEnd(rv);
        // The second page held 3, fewer than 10, so scrolling to the end again sends no third
        // request.
        assertEquals("a short page ends paging", 2, s.requests("/App_Prescript/DoctorApplyLists").size());

        back(a);
        // A reload on resume fetches the first page again and replaces the 13 rows with 10 instead
        // of appending.
        waitUntil("reload replaces", () -> s.requests("/App_Prescript/DoctorApplyLists").size() == 3 && rv.getAdapter().getItemCount() == 10);
        applies.clear();
        back(a);
        // An empty reply clears both the adapter and the laid-out rows, then shows 暂无更多数据.
        waitUntil("emptied", () -> rv.getAdapter().getItemCount() == 0 && rv.getChildCount() == 0);
        assertEquals("暂无更多数据", lastToast());
    }

    @Test
    public void cancellingAnAlreadyHandledApplicationShowsTheRefusal() {
        qxApplication.setSession_key("seed-session-1");
        // The screen gets a clone taken while application 1 is still pending, so it still offers
        // cancelling.
        ApplyForDetails d = open(ApplyForDetails.class, new Intent().putExtra("applyfor_info", (JSONObject) apply("1").clone()));
        // The server's record is then marked handled, so the cancel request should be refused.
        apply("1").put("apply_dispose", "1");
        click(d, R.id.cancel_applyfor);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitUntil("refusal", () -> "该申请已处理".equals(lastToast()));
        // A refused cancel leaves the details open and the server's record unchanged.
        assertFalse(d.isFinishing());
        assertEquals("1", apply("1").getString("apply_dispose"));
    }
}
