/*
 * Covers both prescribing steps and the prescription list, driving the screens Prescribing1,
 * Prescribing2, Prescription1 and Prescription3 and checking what the server stored. A
 * prescription can start from a finished video call, from a draft built by `draft()` in the cache,
 * or from an existing prescription being changed. The step-two helpers `pick`, `addSingle`, `rows`
 * and `rowOf` act on the shown picker lists and added-row layouts. `next` keeps an activity
 * controller so that a later pause and resume can show the screens that close or reload when
 * resumed. Other tests cover refusals without the role, failed finishes that keep the draft, and
 * paging of the list by ten.
 */
package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.my.bean.Doctorinfo;
import com.mm.txh.utils.ACache;
import com.mm.txh.video.RTCActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import standin.HomeApi;
import standin.PrescriptApi;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PrescriptTest {
    private StandIn s;

    @Before
    public void setUp() {
        // A fresh server per test; `setPresription1s` is a static application setter, so it is
        // reset here, otherwise one test's value would carry into the next.
        s = server();
        qxApplication.setPresription1s(0);
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /** Waits for the app to start that screen and opens it, keeping its controller (to resume it later). */
    private static <T extends android.app.Activity> ActivityController<T> next(Class<T> cls) {
        // A one-slot array because the lambda can only capture an effectively final variable.
        // Every started intent is drained on each poll and the last one naming the class is kept,
        // so earlier unrelated starts do not block the wait.
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName(), () -> {
            for (Intent i; (i = nextStarted()) != null; )
                if (i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        });
        // `setup()` runs the activity to resumed; the controller is returned, not just the
        // activity, so tests can call `pause().resume()` later.
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for a picker list to show, then taps the row with that name. */
    private static void pick(android.app.Activity a, int list, String name) {
        RecyclerView rv = a.findViewById(list);
        waitUntil("picker " + name, () -> rv.getVisibility() == View.VISIBLE && rv.getAdapter().getItemCount() > 0);
        // Robolectric lays nothing out by itself, so the list is measured and laid out at 1000 by
        // 3000 to create child views; only rows that fit in that height are searched, and the test
        // fails if no visible row has that name.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (((TextView) rv.getChildAt(i).findViewById(R.id.text)).getText().toString().equals(name)) {
                rv.getChildAt(i).performClick();
                return;
            }
        fail("no row " + name);
    }

    private static int rows(android.app.Activity a, int layout) {
        return ((ViewGroup) a.findViewById(layout)).getChildCount();
    }

    private static View rowOf(android.app.Activity a, int layout, int i) {
        return ((ViewGroup) a.findViewById(layout)).getChildAt(i);
    }

    /**
     * Adds one Western medicine row: switch to the single tab, open its picker, choose the name,
     * set the quantity and add it.
     */
    private static void addSingle(Prescribing2 p, String name, String sum) {
        click(p, R.id.se_single);
        click(p, R.id.single_button_name);
        pick(p, R.id.single_recycler, name);
        type(p, R.id.single_sum, sum);
        click(p, R.id.single_add);
    }

    private static JSONObject last(JSONArray a) {
        return a.getJSONObject(a.size() - 1);
    }

    /** Logged in as A with the profile cached, and a draft for patient m-1001 as step one leaves it. */
    private Prescribing2 draft() {
        // Builds the state step two expects without the UI: a session, the doctor profile cached
        // as a Doctorinfo object, and the step-one draft under "chufang". It then opens
        // Prescribing2 directly.
        qxApplication.setSession_key("seed-session-1");
        ACache c = ACache.get(RuntimeEnvironment.getApplication());
        c.put("Doctorinfo", JSONObject.parseObject(HomeApi.profile(s, s.doctor("1")).toJSONString(), Doctorinfo.class));
        c.put("chufang", "{\"truename\":\"赵敏\",\"gender\":\"2\",\"age\":\"29\",\"uuid\":\"m-1001\",\"prescript_result\":\"胸闷\",\"prescript_advice\":\"休息\",\"return_at\":\"2030-01-01\"}");
        return open(Prescribing2.class);
    }

    @Test
    public void consultationEndsInANewPrescription() {
        passwordLogin("13800000001", "123456");
        BottomTabLayouts tabs = openNext(BottomTabLayouts.class);
        waitUntil("profile", () -> ACache.get(tabs).getAsObject("Doctorinfo") != null);
        // The call is placed on the server after the profile is cached, so the waiting list's
        // first load finds it.
        HomeApi.placeCall(s, s.doctor("1"), "m-1001");
        click(tabs, R.id.OFF);
        WaitList w = openNext(WaitList.class);
        RecyclerView calls = w.findViewById(R.id.wait_list_recycle);
        waitUntil("call row and userSig", () -> calls.getChildCount() == 1 && !s.requests("/App_Prescript/GenSig").isEmpty());
        // Clicks the row again on each poll until an activity start is queued, since the first
        // click may come before the row can open the call.
        waitUntil("call opens", () -> {
            calls.getChildAt(0).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        RTCActivity rtc = openNext(RTCActivity.class);
        click(rtc, R.id.hangup);
        ActivityController<Prescribing1> c1 = next(Prescribing1.class);
        Prescribing1 p1 = c1.get();
        assertEquals("赵敏", text(p1.getWindow().getDecorView(), R.id.name));
        // The return date defaults to today plus 15 days; `updateDate` takes a month from 0, so
        // (2030, 0, 5) is 2030-01-05.
        assertEquals(LocalDate.now().plusDays(15).toString(), text(p1.getWindow().getDecorView(), R.id.time_text));
        click(p1, R.id.f_time);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2030, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("picked date", () -> text(p1.getWindow().getDecorView(), R.id.time_text).equals("2030-01-05"));
        type(p1, R.id.edit_jieguo, "高血压2级");
        type(p1, R.id.edit_yizhu, "低盐低脂");
        click(p1, R.id.prescribing1_next);

        ActivityController<Prescribing2> c2 = next(Prescribing2.class);
        Prescribing2 p2 = c2.get();
        addSingle(p2, "硝苯地平缓释片", "2");
        assertEquals(1, rows(p2, R.id.single_addlayout));
        click(p2, R.id.se_group);
        click(p2, R.id.group_button_name);
        pick(p2, R.id.group_recycler, "四君子汤");
        // Picking the group fills its 4 herbs; the fourth is deleted and 川芎 added, giving the herb
        // list that the stored prescription is checked against.
        assertEquals(4, rows(p2, R.id.herbs_addlayout));
        rowOf(p2, R.id.herbs_addlayout, 3).findViewById(R.id.layout_herbs_delete).performClick();
        click(p2, R.id.se_herbs);
        click(p2, R.id.herbs_button_name);
        pick(p2, R.id.herbs_recycler, "川芎");
        type(p2, R.id.herbs_sum, "6");
        click(p2, R.id.herbs_add);
        type(p2, R.id.group_sum, "2");
        click(p2, R.id.group_add);
        assertEquals(1, rows(p2, R.id.group_addlayout));
        // the group opened twice for editing and cancelled, then a second group picked and added
        for (int i = 0; i < 2; i++) {
            rowOf(p2, R.id.group_addlayout, 0).findViewById(R.id.layout_group_change).performClick();
            assertEquals(4, rows(p2, R.id.herbs_addlayout));
            click(p2, R.id.group_cancel_edit);
        }
        click(p2, R.id.se_group);
        click(p2, R.id.group_button_name);
        pick(p2, R.id.group_recycler, "当归补血汤");
        type(p2, R.id.group_sum, "1");
        click(p2, R.id.group_add);
        assertEquals(2, rows(p2, R.id.group_addlayout));
        click(p2, R.id.prescribing2_finish);
        waitUntil("prescription sent", p2::isFinishing);
        assertEquals("开具处方完成", lastToast());

        JSONObject p = last(s.state().getJSONArray("prescriptions"));
        assertEquals("m-1001", p.getString("uuid"));
        assertEquals("1", p.getString("doctor_id"));
        assertEquals("高血压2级", p.getString("prescript_result"));
        assertEquals("2030-01-05", p.getString("return_at"));
        assertEquals("2", p.getJSONArray("medicants").getJSONObject(0).getString("medicant_amount"));
        JSONArray herbs = p.getJSONArray("dprescriptions").getJSONObject(0).getJSONArray("herb_names");
        assertEquals("[党参, 白术, 茯苓, 川芎]", herbs.stream().map(h -> ((JSONObject) h).getString("herb_name")).collect(java.util.stream.Collectors.toList()).toString());
        // 12.50 x 2 + (0.40 x 9 + 0.35 x 9 + 0.25 x 9 + 0.45 x 6) x 2 + (0.30 x 30 + 0.50 x 6)
        assertEquals("60.40", p.getString("total_price"));
        assertNotNull("the signature was uploaded", s.file(p.getString("image_name").substring(StandIn.FILES.length())));
        // Resuming step one after step two has finished must close step one too.
        c1.pause().resume();
        assertTrue("step one closes too", p1.isFinishing());
    }

    @Test
    public void pickerRulesSearchEditAndDelete() {
        Prescribing2 p = draft();
        click(p, R.id.se_single);
        // Adding before anything is picked from the list is refused with a toast.
        click(p, R.id.single_add);
        assertEquals("请从列表中选择药库中的药品", lastToast());
        click(p, R.id.single_input);
        p.findViewById(R.id.single_edit_name).requestFocus();
        type(p, R.id.single_edit_name, "无此药");
        waitUntil("no match", () -> "没查询到这个药品".equals(lastToast()));
        // Typing "阿" leaves exactly 2 matches; the picked drug fills its note field.
        type(p, R.id.single_edit_name, "阿");
        pick(p, R.id.single_recycler, "阿莫西林胶囊");
        assertEquals(2, ((RecyclerView) p.findViewById(R.id.single_recycler)).getAdapter().getItemCount());
        assertEquals("青霉素过敏者禁用", text(p.getWindow().getDecorView(), R.id.single_beizhu));
        type(p, R.id.single_sum, "");
        click(p, R.id.single_add);
        assertEquals("请填写数量", lastToast());
        type(p, R.id.single_sum, "1");
        click(p, R.id.single_add);
        click(p, R.id.herbs_add);
        assertEquals("请从列表中选择药库中的草药", lastToast());
        click(p, R.id.group_add);
        assertEquals("请从列表中选择方剂", lastToast());

        addSingle(p, "吲达帕胺片", "1");
        assertEquals(2, rows(p, R.id.single_addlayout));
        // Tapping a row's quantity opens it for editing; `single_edit` replaces row 0 in place
        // with the new drug and quantity, then row 1 is deleted, so only product 3 with amount 3
        // is sent.
        rowOf(p, R.id.single_addlayout, 0).findViewById(R.id.layout_single_sum).performClick();
        click(p, R.id.single_button_name);
        pick(p, R.id.single_recycler, "缬沙坦胶囊");
        type(p, R.id.single_sum, "3");
        click(p, R.id.single_edit);
        assertEquals("缬沙坦胶囊", text(rowOf(p, R.id.single_addlayout, 0), R.id.layout_single_button_name));
        assertEquals("3", text(rowOf(p, R.id.single_addlayout, 0), R.id.layout_single_sum));
        rowOf(p, R.id.single_addlayout, 1).findViewById(R.id.layout_single_delete).performClick();
        assertEquals(1, rows(p, R.id.single_addlayout));
        click(p, R.id.prescribing2_finish);
        waitUntil("sent", p::isFinishing);
        JSONArray m = last(s.state().getJSONArray("prescriptions")).getJSONArray("medicants");
        assertEquals(1, m.size());
        assertEquals("3", m.getJSONObject(0).getString("product_id"));
        assertEquals("3", m.getJSONObject(0).getString("medicant_amount"));
        assertEquals("每日固定时间服用", m.getJSONObject(0).getString("medicant_desc"));
    }

    @Test
    public void finishFailuresDismissTheDialogAndKeepTheDraft() {
        Prescribing2 p = draft();
        // With nothing added, finishing is refused, the progress dialog is dismissed, and the
        // cached draft and the screen both stay.
        click(p, R.id.prescribing2_finish);
        waitUntil("refusal", () -> "请添加药品或方剂".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(p.isFinishing());
        assertNotNull(ACache.get(p).getAsString("chufang"));
        int stored = s.state().getJSONArray("prescriptions").size();

        Doctorinfo d = (Doctorinfo) ACache.get(p).getAsObject("Doctorinfo");
        // Points the cached signature at a file the server does not have; the finish then makes
        // exactly one upload attempt, stores no prescription and leaves the screen open.
        d.setDoctor_sign(StandIn.FILES + "missing.png");
        ACache.get(p).put("Doctorinfo", d);
        addSingle(p, "阿司匹林肠溶片", "1");
        click(p, R.id.prescribing2_finish);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil("signature failure", () -> !dialog.isShowing());
        assertEquals(1, s.requests("/App_Prescript/Upload").size());
        assertEquals(stored, s.state().getJSONArray("prescriptions").size());
        assertFalse(p.isFinishing());
    }

    @Test
    public void prescribingNeedsTheRole() {
        // Account 13800000003 has no prescribing role; both the home tile and step one's next
        // button refuse with a toast and start nothing.
        passwordLogin("13800000003", "345678");
        BottomTabLayouts tabs = openNext(BottomTabLayouts.class);
        click(tabs, R.id.index_prescription);
        assertEquals("暂无权限！", lastToast());
        assertNull(nextStarted());
        java.util.HashMap<String, Object> h = new java.util.HashMap<>();
        h.put("truename", "赵敏");
        h.put("gender", "2");
        h.put("age", "29");
        h.put("uuid", "m-1001");
        Prescribing1 p1 = open(Prescribing1.class, new Intent().putExtra("Hinfo", h));
        click(p1, R.id.prescribing1_next);
        assertEquals("暂无权限！", lastToast());
        assertNull(nextStarted());
    }

    @Test
    public void electronicPrescriptionsListDetailAndChange() {
        passwordLogin("13800000001", "123456");
        BottomTabLayouts tabs = openNext(BottomTabLayouts.class);
        waitUntil("profile", () -> ACache.get(tabs).getAsObject("Doctorinfo") != null);
        click(tabs, R.id.index_prescription);
        Prescription1 list = openNext(Prescription1.class);
        // The list hides its button for prescribing without a patient.
        assertEquals("no patientless 开具处方 on the list", View.GONE, list.findViewById(R.id.testclick).getVisibility());
        RecyclerView rv = list.findViewById(R.id.recycler);
        waitUntil("rows", () -> rv.getChildCount() == 2);
        assertEquals("ID:2", text(rv.getChildAt(0), R.id.pid));
        assertEquals("钱进  男  56岁", text(rv.getChildAt(0), R.id.nameage));
        rv.getChildAt(0).performClick();
        ActivityController<Prescription3> c3 = next(Prescription3.class);
        Prescription3 d = c3.get();
        // Row views also use R.id.qian, so the total is read from the layout holding R.id.yis.
        View v = (View) d.findViewById(R.id.yis).getParent(); // the total's grid (rows have their own R.id.qian)
        waitUntil("detail", () -> text(v, R.id.qian).equals("¥38.60"));
        assertEquals("张明", text(v, R.id.yis));
        assertEquals("阿司匹林肠溶片  100mg*30片", text(rowOf(d, R.id.yaolist, 0), R.id.name));
        assertEquals("四君子汤", text(rowOf(d, R.id.group_list, 0), R.id.dprescription_name));
        assertEquals(4, ((ViewGroup) rowOf(d, R.id.group_list, 0).findViewById(R.id.herbs_addlayout)).getChildCount());
        waitUntil("signature", () -> ((ImageView) d.findViewById(R.id.qianming)).getDrawable() != null);

        click(d, R.id.change);
        ActivityController<Prescribing1> c1 = next(Prescribing1.class);
        Prescribing1 p1 = c1.get();
        assertEquals("脾胃气虚", text(p1.getWindow().getDecorView(), R.id.edit_jieguo));
        type(p1, R.id.edit_yizhu, "忌生冷，按时服药");
        click(p1, R.id.prescribing1_next);
        Prescribing2 p2 = next(Prescribing2.class).get();
        addSingle(p2, "缬沙坦胶囊", "1");
        // The update reply drops the connection after the request; the app must show the network
        // toast, dismiss its dialog and keep step two open.
        s.on("/App_Prescript/UpdatePrescript", r -> new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        click(p2, R.id.prescribing2_finish);
        Dialog sending = ShadowDialog.getLatestDialog();
        waitUntil("dropped change", () -> !s.requests("/App_Prescript/UpdatePrescript").isEmpty() && !sending.isShowing());
        assertEquals("网络环境异常", lastToast());
        assertFalse(p2.isFinishing());
        // Registers the server's prescription handlers again so that the retried finish succeeds.
        PrescriptApi.register(s);
        click(p2, R.id.prescribing2_finish);
        waitUntil("changed", p2::isFinishing);
        assertEquals("修改处方完成", lastToast());
        assertEquals("2", s.requests("/App_Prescript/UpdatePrescript").get(0).getString("prescript_id"));
        c1.pause().resume();
        assertTrue(p1.isFinishing());
        // Resuming the detail reloads it, so the total moves from ¥38.60 to ¥50.60 and only the
        // new drug row remains.
        c3.pause().resume();
        waitUntil("detail shows the change", () -> text(v, R.id.qian).equals("¥50.60"));
        assertEquals("忌生冷，按时服药", text(d.getWindow().getDecorView(), R.id.yizhu));
        assertEquals("缬沙坦胶囊  80mg*7粒", text(rowOf(d, R.id.yaolist, 0), R.id.name));
        assertEquals(1, rows(d, R.id.yaolist));
    }

    @Test
    public void prescriptionListPagesByTen() {
        JSONArray all = s.state().getJSONArray("prescriptions");
        // Adds 11 clones of the first seed prescription with ids 4 to 14, so the first page shows
        // the highest id first.
        for (int i = 4; i <= 14; i++) {
            JSONObject p = (JSONObject) all.getJSONObject(0).clone();
            p.put("prescript_id", String.valueOf(i));
            all.add(p);
        }
        qxApplication.setSession_key("seed-session-1");
        Prescription1 list = open(Prescription1.class);
        RecyclerView rv = list.findViewById(R.id.recycler);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 10);
        assertEquals("ID:14", text(rv.getChildAt(0), R.id.pid));
        scrollToEnd(rv);
        // The second request brings 3 more rows, fewer than 10, so the next scroll sends no third
        // request; that second request asks for page "1".
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 13);
        scrollToEnd(rv);
        assertEquals("a short page ends paging", 2, s.requests("/App_Prescript/DocterPrescriptLists").size());
        assertEquals("1", s.requests("/App_Prescript/DocterPrescriptLists").get(1).getString("page"));
    }
}
