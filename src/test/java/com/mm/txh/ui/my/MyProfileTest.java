/*
 * Robolectric tests of editing the doctor's profile from the 我的 tab. Name, age, gender and
 * introduction each open their own edit activity from MyMessage, save to the server and then
 * finish. The saved values are read back from the server's doctor record and from a fresh
 * MyMessage. This is done both for a doctor whose profile the app holds and for one whose profile
 * request got an empty answer. Further tests cover a brief that cannot be sent and the age range
 * the edit screen accepts.
 */
package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.my.MySteps.*;
import static org.junit.Assert.*;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mm.txh.R;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.ui.my.activity.DoctorIntroduction;
import com.mm.txh.ui.my.activity.ModifyAge;
import com.mm.txh.ui.my.activity.ModifyGender;
import com.mm.txh.ui.my.activity.ModifyName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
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
     * Opens MyMessage and waits until it has requested the profile again and filled the age;
     * counting requests before the click stops an earlier profile request from ending the wait.
     */
    private MyMessage personalInfo(View me) {
        int before = s.requests("/App_Doctor/Profile").size();
        me.findViewById(R.id.myindex_personal_info).performClick();
        MyMessage info = openNext(MyMessage.class);
        waitUntil("profile", () -> s.requests("/App_Doctor/Profile").size() > before && text(info, R.id.age).length() > 0);
        return info;
    }

    @Test
    public void nameAgeGenderAndIntroductionAreSavedAndShownAgain() {
        View me = meTab();
        MyMessage info = personalInfo(me);
        assertEquals("45", text(info, R.id.age));
        assertEquals("13800000001", text(info, R.id.mobile));

        click(info, R.id.name_layout);
        ModifyName name = openNext(ModifyName.class);
        // The edit field starts out holding the current name.
        assertEquals("张明", text(name, R.id.edit));
        keys(name, R.id.edit, "张明远");
        click(name, R.id.button);
        // Waiting for the activity to finish keeps the saves in order, one after another, before
        // the next field is opened.
        waitUntil("name saved", name::isFinishing);

        click(info, R.id.age_layout);
        ModifyAge age = openNext(ModifyAge.class);
        keys(age, R.id.edit, "46");
        click(age, R.id.button);
        waitUntil("age saved", age::isFinishing);

        click(info, R.id.gender_layout);
        ModifyGender gender = openNext(ModifyGender.class);
        click(gender, R.id.man);
        click(gender, R.id.button);
        waitUntil("gender saved", gender::isFinishing);

        click(info, R.id.mymessage_personal_info);
        // Built by hand from the started intent rather than through openNext, so its lifecycle can
        // be driven below.
        ActivityController<DoctorIntroduction> c = Robolectric.buildActivity(DoctorIntroduction.class, nextStarted()).setup();
        DoctorIntroduction intro = c.get();
        assertEquals("从事心血管内科临床工作二十年。", text(intro, R.id.edit));
        keys(intro, R.id.edit, "擅长高血压诊治。");
        c.pause().stop(); // another app in front, then back before saving
        // The brief typed before the pause must survive restart and resume, because that is the
        // text expected on the server afterwards.
        c.restart().resume();
        click(intro, R.id.doctor_introduction_finish);
        waitUntil("introduction saved", intro::isFinishing);
        assertEquals("修改成功！", lastToast());

        // The server's record for doctor 1 holds each saved field; choosing man stores gender "1".
        JSONObject d = s.doctor("1");
        assertEquals("张明远", d.getString("doctor_name"));
        assertEquals("46", d.getString("age"));
        assertEquals("1", d.getString("gender"));
        assertEquals("擅长高血压诊治。", d.getString("doctor_brief"));
        // A second MyMessage fetches the profile again and shows the saved values, with gender "1"
        // displayed as 男.
        MyMessage again = personalInfo(me);
        assertEquals("张明远", text(again, R.id.doctor_name));
        assertEquals("46", text(again, R.id.age));
        assertEquals("男", text(again, R.id.gender));
    }

    @Test
    public void withoutACachedProfileTheEditsAreSaved() {
        meTabWithoutProfile(s).findViewById(R.id.myindex_personal_info).performClick();
        MyMessage info = openNext(MyMessage.class);
        // The empty profile answer leaves the age blank; settle lets that answer arrive before the
        // check.
        settle();
        assertEquals("", text(info, R.id.age));

        click(info, R.id.name_layout);
        ModifyName name = openNext(ModifyName.class);
        keys(name, R.id.edit, "王强生");
        click(name, R.id.button);
        waitUntil("name saved", name::isFinishing);
        click(info, R.id.age_layout);
        ModifyAge age = openNext(ModifyAge.class);
        keys(age, R.id.edit, "53");
        click(age, R.id.button);
        waitUntil("age saved", age::isFinishing);
        click(info, R.id.gender_layout);
        ModifyGender gender = openNext(ModifyGender.class);
        click(gender, R.id.woman);
        click(gender, R.id.button);
        waitUntil("gender saved", gender::isFinishing);
        click(info, R.id.mymessage_personal_info);
        DoctorIntroduction intro = openNext(DoctorIntroduction.class);
        keys(intro, R.id.edit, "擅长关节置换。");
        click(intro, R.id.doctor_introduction_finish);
        waitUntil("introduction saved", intro::isFinishing);

        // The edits land on doctor 4, the account meTabWithoutProfile logs into; choosing woman
        // stores gender "2".
        JSONObject d = s.doctor("4");
        assertEquals("王强生/53/2/擅长关节置换。", d.getString("doctor_name") + "/" + d.getString("age") + "/" + d.getString("gender") + "/" + d.getString("doctor_brief"));
    }

    @Test
    public void aBriefThatCannotBeSentSaysSo() {
        meTab();
        // This is the DoctorIntroduction in com.mm.txh.ui.my, not the class from the activity
        // subpackage used above.
        com.mm.txh.ui.my.DoctorIntroduction intro = open(com.mm.txh.ui.my.DoctorIntroduction.class);
        keys(intro, R.id.edit, "擅长高血压诊治。");
        // httppath is static and used by every request, so the finally block restores it even when
        // the wait fails.
        String path = qxHttpUtils.httppath;
        qxHttpUtils.httppath = "https://offline.example"; // no name server knows it: the request fails as without a network
        try {
            click(intro, R.id.doctor_introduction_finish);
            waitUntil("failure shown", () -> "网络环境异常".equals(lastToast()));
        } finally {
            qxHttpUtils.httppath = path;
        }
    }

    @Test
    public void ageOutsideTenToHundredThirtyIsRefused() {
        meTab();
        ModifyAge age = open(ModifyAge.class);
        // 9 and 131 lie just outside 10 to 130; the empty text, Chinese numerals and an
        // eleven-digit number beyond int range must all be refused with the same toast.
        for (String bad : new String[]{"9", "131", "", "四十", "99999999999"}) {
            // Reset so that each case reads its own toast, not the previous case's.
            ShadowToast.reset();
            keys(age, R.id.edit, bad);
            click(age, R.id.button);
            assertEquals(bad, "格式错误！", lastToast());
        }
        // None of the refused values reached the modify endpoint.
        assertEquals(0, s.requests("/App_Doctor/Modify").size());
        // The bounds 10 and 130 themselves are accepted; each needs a new ModifyAge because saving
        // finishes the activity.
        for (String ok : new String[]{"10", "130"}) {
            ModifyAge a = open(ModifyAge.class);
            keys(a, R.id.edit, ok);
            click(a, R.id.button);
            waitUntil("saved " + ok, a::isFinishing);
            assertEquals(ok, s.doctor("1").getString("age"));
        }
    }
}
