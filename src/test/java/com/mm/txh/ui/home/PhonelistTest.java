package com.mm.txh.ui.home;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.home.RemindTest.row;
import static com.mm.txh.ui.home.RemindTest.text;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.home.adapter.PhoneListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PhonelistTest {
    private StandIn s;

    @Before
    public void setUp() {
        s = server();
    }

    /** Opens the detail panel of the row with that treat_id. */
    private static void openRow(Phonelist p, String treatId) {
        RecyclerView rv = p.findViewById(R.id.recycler);
        waitUntil("row " + treatId, () -> index(rv, treatId) >= 0 && rv.findViewHolderForAdapterPosition(index(rv, treatId)) != null);
        row(rv, index(rv, treatId)).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.detailslayout).getVisibility());
    }

    private static int index(RecyclerView rv, String treatId) {
        JSONArray a = ((PhoneListAdapter) rv.getAdapter()).getData();
        for (int i = 0; a != null && i < a.size(); i++) if (a.getJSONObject(i).getString("treat_id").equals(treatId)) return i;
        return -1;
    }

    private static void noCall() {
        for (Intent i; (i = nextStarted()) != null; ) assertNotEquals(Intent.ACTION_CALL, i.getAction());
    }

    private Map<String, Object> treat(String id) {
        for (Object o : s.state().getJSONArray("phone_treats")) if (((Map<?, ?>) o).get("treat_id").equals(id)) return (Map<String, Object>) o;
        return null;
    }

    @Test
    public void aPhoneAppointmentIsBoundPrescribedAndEnded() {
        passwordLogin("13800000001", "123456");
        click(openNext(BottomTabLayouts.class), R.id.yuyuegl);
        click(openNext(YuyueList.class), R.id.phonelist);
        Phonelist p = openNext(Phonelist.class);
        View v = p.getWindow().getDecorView();
        assertEquals(LocalDate.now().toString(), text(v, R.id.ytime_text));
        openRow(p, "502");
        assertEquals("钱进", text(v, R.id.truename));
        assertEquals("男", text(v, R.id.gender));
        assertEquals("血压偏高，想咨询用药", text(v, R.id.symptom));
        assertEquals(1, ((LinearLayout) p.findViewById(R.id.imagelayout)).getChildCount());

        click(p, R.id.kfbutton);
        assertEquals("请先点击拨打按钮关联患者信息！", lastToast());
        noCall();
        click(p, R.id.endbutton);
        assertFalse("refused until a number is bound", ShadowDialog.getLatestDialog() instanceof AlertDialog);
        click(p, R.id.callphone);
        waitUntil("bound", () -> treat("502").get("secret_no") != null);
        waitUntil("panel closed", () -> p.findViewById(R.id.detailslayout).getVisibility() == View.GONE);
        noCall();

        openRow(p, "502");
        click(p, R.id.kfbutton);
        Prescribing1 rx = openNext(Prescribing1.class);
        assertEquals("phone", ((Map<?, ?>) rx.getIntent().getSerializableExtra("Hinfo")).get("phone"));
        click(p, R.id.endbutton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("closed", p::isFinishing);
        assertEquals("4", treat("502").get("treat_status"));
    }

    @Test
    public void daysStepBackAndForthAndAnEmptyDayClearsTheList() {
        qxApplication.setSession_key("seed-session-1");
        Phonelist p = open(Phonelist.class);
        RecyclerView rv = p.findViewById(R.id.recycler);
        waitUntil("today", () -> rv.getAdapter().getItemCount() > 0);
        click(p, R.id.qianday);
        click(p, R.id.qianday);
        assertEquals(LocalDate.now().minusDays(2).toString(), text(p.getWindow().getDecorView(), R.id.ytime_text));
        waitUntil("empty day", () -> rv.getAdapter().getItemCount() == 0 && "暂无更多数据".equals(lastToast()));
        click(p, R.id.houday);
        click(p, R.id.houday);
        click(p, R.id.houday);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        waitUntil("tomorrow", () -> tomorrow.equals(last(s, "/App_Doctor/FindOneDayDoctorAllTreatPhysical")));
        assertEquals(tomorrow, text(p.getWindow().getDecorView(), R.id.ytime_text));
    }

    static String last(StandIn s, String path) {
        java.util.List<com.alibaba.fastjson.JSONObject> l = s.requests(path);
        return l.isEmpty() ? null : l.get(l.size() - 1).getString("appointment_at");
    }
}
