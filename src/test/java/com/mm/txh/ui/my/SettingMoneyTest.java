/*
 * Robolectric tests of SettingMoney, the fee screen opened from 我的. The first test checks that the
 * screen shows the profile's fees, saves four edited fees to the server, and shows the new values
 * once the profile has been fetched again. Another test saves fees for an account whose profile
 * answer was empty. The last checks the input filter of each fee field.
 */
package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.my.MySteps.*;
import static org.junit.Assert.*;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingMoneyTest {
    private StandIn s;

    @Before
    public void setUp() {
        s = server();
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    @Test
    public void feesAreSavedAndTheProfileThenHoldsThem() {
        View me = meTab();
        me.findViewById(R.id.myindex_money).performClick();
        SettingMoney m = openNext(SettingMoney.class);
        // The fields start from the doctor's current fees.
        assertEquals("20", text(m, R.id.text_inquiry));
        assertEquals("30", text(m, R.id.appf_inquiry));
        keys(m, R.id.text_inquiry, "25.5");
        keys(m, R.id.video_inquiry, "60");
        keys(m, R.id.phone_inquiry, "45.8");
        keys(m, R.id.appf_inquiry, "35");
        click(m, R.id.updata);
        waitUntil("saved", m::isFinishing);
        assertEquals("修改成功！", lastToast());
        JSONObject d = s.doctor("1");
        // Each fee is stored exactly as typed, decimals included.
        assertEquals("25.5/60/45.8/35", d.getString("text_fee") + "/" + d.getString("video_fee") + "/" + d.getString("phone_fee") + "/" + d.getString("app_fee"));

        // Opening MyMessage fetches the profile again, and the reopened fee screen shows that
        // refreshed profile; counting requests first stops an older request from ending the wait.
        int before = s.requests("/App_Doctor/Profile").size();
        me.findViewById(R.id.myindex_personal_info).performClick();
        openNext(MyMessage.class);
        waitUntil("profile again", () -> s.requests("/App_Doctor/Profile").size() > before);
        settle();
        me.findViewById(R.id.myindex_money).performClick();
        SettingMoney again = openNext(SettingMoney.class);
        assertEquals("45.8", text(again, R.id.phone_inquiry));
        assertEquals("35", text(again, R.id.appf_inquiry));
    }

    @Test
    public void withoutACachedProfileFeesAreSaved() {
        meTabWithoutProfile(s).findViewById(R.id.myindex_money).performClick();
        SettingMoney m = openNext(SettingMoney.class);
        for (int id : new int[]{R.id.text_inquiry, R.id.video_inquiry, R.id.phone_inquiry, R.id.appf_inquiry}) keys(m, id, "15");
        click(m, R.id.updata);
        waitUntil("saved", m::isFinishing);
        assertEquals("15", s.doctor("4").getString("app_fee"));
    }

    @Test
    public void feeInputKeepsTwoDecimalsAndSixCharacters() {
        // No login is needed, since only the input filters are exercised.
        SettingMoney m = open(SettingMoney.class);
        // "12.345" keeps two decimals and becomes "12.34".
        assertEquals("12.34", keys(m, R.id.text_inquiry, "12.345"));
        // "1234567" stops at six characters.
        assertEquals("123456", keys(m, R.id.video_inquiry, "1234567"));
        // A leading dot gains a zero, so ".5" becomes "0.5".
        assertEquals("0.5", keys(m, R.id.phone_inquiry, ".5"));
        // A zero before another digit is dropped, so "05" becomes "5".
        assertEquals("5", keys(m, R.id.appf_inquiry, "05"));
        // The dot typed after "12345" is not kept.
        assertEquals("12345", keys(m, R.id.appf_inquiry, "12345."));
    }
}
