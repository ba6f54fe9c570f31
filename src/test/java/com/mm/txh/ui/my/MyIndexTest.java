/*
 * Robolectric tests of the 我的 tab. Each test logs in through MySteps.meTab, reads the profile
 * fields the tab shows, and drives its logout, about and update-check buttons against the server
 * that setUp obtains. Replies are awaited with waitUntil, and the After method settles any that
 * are left so nothing leaks into the next test. The update tests follow the flow from the
 * confirmation dialog, through the progress text, to the installer intent, or to the toasts for an
 * up-to-date or failed check.
 */
package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.*;
import static com.mm.txh.ui.my.MySteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mm.txh.R;
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.ui.login.Agreement;
import com.mm.txh.ui.login.LoginkeyActivity;
import com.mm.txh.ui.login.Policy;
import com.mm.txh.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MyIndexTest {
    /**
     * Server handle from TestSupport.server(); its state() JSON is edited in the version test to
     * change the version the download endpoint reports.
     */
    private StandIn s;

    @Before
    public void setUp() {
        s = server();
        // Update checks read this static path, so it is set before every test; the failure test
        // points it elsewhere, and this restores it for the next one.
        qxHttpUtils.downpath = "https://api.medical.vendor-two.example/download";
    }

    @After
    public void settleReplies() {
        settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    /**
     * Returns the drawable resource Robolectric recorded for the ImageView, so star images can be
     * compared by resource id.
     */
    private static int star(View me, int id) {
        return shadowOf(((ImageView) me.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void meTabShowsTheProfileAndConfirmedLogoutOpensLogin() {
        View me = meTab();
        assertEquals("张明", text(me, R.id.doctor_name));
        assertEquals("示例市第一人民医院", text(me, R.id.hospital_name));
        assertEquals("2/心内科", text(me, R.id.title_department));
        assertEquals("接待人数：0", text(me, R.id.treat_count));
        assertEquals(R.drawable.star1, star(me, R.id.treat_xing4));
        assertEquals(R.drawable.star2, star(me, R.id.treat_xing5));

        // The logout dialog is answered twice: the negative button must leave the session key in
        // place, and only the positive one clears it from memory and from ACache.
        me.findViewById(R.id.outlogin).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(qxApplication.getSession_key());
        me.findViewById(R.id.outlogin).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertNull(qxApplication.getSession_key());
        assertNull(ACache.get(RuntimeEnvironment.getApplication()).getAsString("session_key"));
        // Confirmed logout finishes the main screen, and openNext then takes the LoginkeyActivity
        // it started.
        assertTrue(main.isFinishing());
        openNext(LoginkeyActivity.class);
        // The next account has no doctor profile: nothing of the one before shows.
        assertEquals("", text(meTabWithoutProfile(s), R.id.doctor_name));
    }

    @Test
    public void aboutOpensTheAgreementAndThePolicy() {
        // The about screen's two links each start their own activity, taken in the order they were
        // clicked.
        meTab().findViewById(R.id.myindex_appinfo).performClick();
        MyAppInfo about = openNext(MyAppInfo.class);
        click(about, R.id.agreement);
        openNext(Agreement.class);
        click(about, R.id.policy);
        openNext(Policy.class);
    }

    @Test
    public void newerVersionDownloadsWithProgressThenInstalls() {
        View me = meTab();
        // Records every text the progress label takes, so the end of the test can check that
        // percentages appeared during the download and that the label was cleared.
        List<String> shown = new ArrayList<>();
        ((TextView) me.findViewById(R.id.progress_rate)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence t, int a, int b, int c) { }
            public void onTextChanged(CharSequence t, int a, int b, int c) { }
            public void afterTextChanged(Editable e) { shown.add(e.toString()); }
        });
        // The update button asks for confirmation first; the positive answer starts the download.
        me.findViewById(R.id.myindex_updata).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent[] install = new Intent[1];
        // Other activities may be started before the installer, so each poll drains the queue of
        // started intents and keeps only an ACTION_VIEW one.
        waitUntil("installer", () -> {
            for (Intent i; (i = nextStarted()) != null; ) if (Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
            return install[0] != null;
        });
        // The installer intent must reach the versioned apk through the app's FileProvider
        // authority and grant read permission on that content Uri.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.mm.txh.utilcode.fileprovider", install[0].getData().getAuthority());
        assertTrue(install[0].getData().getPath().endsWith("/txh-1.0.1.apk"));
        assertNotEquals(0, install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File apk = new File(((qxApplication) RuntimeEnvironment.getApplication()).getFilePath(), "txh-1.0.1.apk");
        // The file in the application's file path must be complete: 64 * 1024 = 65536 bytes.
        assertEquals(64 * 1024, apk.length());
        // Besides 100%, at least one intermediate value must appear; the regex takes a digit 1-9
        // and an optional second digit, so it matches 1% to 99% but neither 0% nor 100%.
        assertTrue(shown.toString(), shown.contains("100%") && shown.stream().anyMatch(t -> t.matches("[1-9]\\d?%")));
        // The final text is empty, so the label was cleared after the download ended.
        assertEquals("", shown.get(shown.size() - 1));
    }

    @Test
    public void sameOrOlderVersionIsUpToDateAndAFailedCheckSaysSo() {
        View me = meTab();
        // 1.0.0 stands for the same version and 0.9.12 for an older one; in both cases the check
        // must end with the up-to-date toast.
        for (String v : new String[]{"1.0.0", "0.9.12"}) {
            s.state().getJSONObject("download").put("version", v);
            me.findViewById(R.id.myindex_updata).performClick();
            waitUntil("up to date " + v, () -> "已是最新版本".equals(lastToast()));
            // No confirmation AlertDialog may appear when nothing newer exists.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // Cleared so that the second version's wait cannot pass on the first version's toast.
            ShadowToast.reset();
        }
        // The server does not answer this path, so the check fails; setUp restores downpath before
        // the next test.
        qxHttpUtils.downpath = "https://api.medical.vendor-two.example/nothing";
        me.findViewById(R.id.myindex_updata).performClick();
        waitUntil("failure", () -> "检查更新失败".equals(lastToast()));
    }
}
