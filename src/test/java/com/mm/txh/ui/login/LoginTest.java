/*
 * Robolectric tests for the login screens: the welcome redirect, password login with one or two
 * hospitals, checks made before anything is sent, server refusals, SMS code login, re-login after
 * an expired session, and the policy and agreement pages. Each test talks to a StandIn server from
 * TestSupport and checks both what reached the server and what the app kept in ACache and
 * qxApplication. Tests that override a server handler restore the login handlers in a finally
 * block.
 */
package com.mm.txh.ui.login;

import static com.mm.txh.TestSupport.assertStarted;
import static com.mm.txh.TestSupport.click;
import static com.mm.txh.TestSupport.lastToast;
import static com.mm.txh.TestSupport.nextStarted;
import static com.mm.txh.TestSupport.open;
import static com.mm.txh.TestSupport.passwordLogin;
import static com.mm.txh.TestSupport.type;
import static com.mm.txh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.mm.txh.R;
import com.mm.txh.TestSupport;
import com.mm.txh.application.qxApplication;
import com.mm.txh.http.qxHttpUtils;
import com.mm.txh.ui.BottomTabLayouts;
import com.mm.txh.ui.home.Prescription1;
import com.mm.txh.utils.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.LoginApi;
import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandIn server;
    /**
     * The application's ACache, where a successful login stores session_key, role, the base URLs
     * and related values.
     */
    private ACache cache;

    @Before
    public void setUp() {
        server = TestSupport.server();
        cache = ACache.get(RuntimeEnvironment.getApplication());
    }

    @After
    public void settleReplies() {
        TestSupport.settle(); // a reply still on its way would reach the next test's application as Robolectric sets it up
    }

    @Test
    public void startWithoutSessionReachesPasswordLogin() {
        // Without a session, Welcome starts nothing at once. It starts the password screen only
        // after the main looper has idled for 3 seconds.
        Robolectric.buildActivity(Welcome.class).setup();
        assertNull(nextStarted());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertStarted(LoginkeyActivity.class, nextStarted());
    }

    @Test
    public void passwordLoginWithOneHospitalOpensTheTabs() {
        passwordLogin("13800000001", "123456");
        waitUntil("login", () -> qxApplication.getSession_key() != null);
        assertStarted(BottomTabLayouts.class, nextStarted());
        // The session key is also written to the cache, together with the expiry value returned at
        // login.
        assertEquals(qxApplication.getSession_key(), cache.getAsString("session_key"));
        assertEquals("604800", cache.getAsString("expire_in"));
        assertTrue(cache.getAsString("role").contains("电子处方"));
        assertEquals("https://api.medical.vendor-two.example", cache.getAsString("httpurl"));
        // Exactly one login request is sent, and its token field carries the application's XG
        // token.
        assertEquals(1, server.requests("/App_Doctor/AccountLogin").size());
        assertEquals(((qxApplication) RuntimeEnvironment.getApplication()).getXGtoken(),
                server.requests("/App_Doctor/AccountLogin").get(0).getString("token"));
        String key = qxApplication.getSession_key();
        // Scans every Robolectric log line for the password and the session key, so a log call
        // that printed either would fail this test.
        assertTrue("no password or session key in the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("123456") || l.msg.contains(key)));
    }

    @Test
    public void passwordLoginWithTwoHospitalsUsesTheChosenOne() {
        LoginkeyActivity login = passwordLogin("13800000002", "234567");
        View list = login.findViewById(R.id.versionsList_layout);
        waitUntil("hospital list", () -> list.getVisibility() == View.VISIBLE);
        RecyclerView hospitals = login.findViewById(R.id.versionsList);
        // The list is measured and laid out by hand at 1000 by 2000, because view holders exist
        // only after layout.
        hospitals.measure(0, 0);
        hospitals.layout(0, 0, 1000, 2000);
        assertEquals(2, hospitals.getAdapter().getItemCount());
        // Choosing the second hospital switches qxHttpUtils.httppath and the cached socket URL to
        // that hospital, and stores its roles.
        hospitals.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("login", () -> qxApplication.getSession_key() != null);
        assertEquals("https://sitealpha.medical.vendor-two.example", qxHttpUtils.httppath);
        assertEquals("wss://sitealpha.medical.vendor-two.example/wss/", cache.getAsString("wssurl"));
        assertTrue(cache.getAsString("role").contains("申请购药"));
        assertStarted(BottomTabLayouts.class, nextStarted());
    }

    @Test
    public void passwordLoginIsRefusedBeforeItIsSent() {
        // Opens the screen directly so each check can be triggered in turn. The agreement checkbox
        // is checked first, then a phone number one digit short, then a password one digit short.
        LoginkeyActivity login = open(LoginkeyActivity.class);
        type(login, R.id.phone_edit, "13800000001");
        type(login, R.id.passw_edit, "123456");
        click(login, R.id.login_button);
        assertEquals("同意用户协议和隐私政策后才能登录！", lastToast());
        click(login, R.id.tongyi);
        type(login, R.id.phone_edit, "1380000000");
        click(login, R.id.login_button);
        assertEquals("手机号码格式错误！", lastToast());
        type(login, R.id.phone_edit, "13800000001");
        type(login, R.id.passw_edit, "12345");
        click(login, R.id.login_button);
        assertEquals("密码格式错误！", lastToast());
        // Idling the main looper runs anything that was posted. The hospital lookup must still
        // never have been requested, so every refusal happens before any request.
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests("/Versions/Lists").isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        passwordLogin("13800000001", "654321");
        waitUntil("refusal", () -> "账号或密码错误".equals(lastToast()));
        assertNull(qxApplication.getSession_key());
    }

    @Test
    public void aNumberWithoutHospitalsIsRefusedOnBothScreens() {
        // An empty hospital list makes the number count as unregistered.
        server.on("/Versions/Lists", r -> new JSONArray());
        try {
            passwordLogin("13800000009", "123456");
            waitUntil("refusal", () -> "该手机号未注册".equals(lastToast()));
            // Clears the first toast so the second wait cannot match it.
            ShadowToast.reset();
            LogincodeActivity code = open(LogincodeActivity.class);
            type(code, R.id.phone_edit, "13800000009");
            click(code, R.id.codetext);
            waitUntil("refusal", () -> "该手机号未注册".equals(lastToast()));
            // The code screen refuses before asking for an SMS code.
            assertTrue(server.requests("/App_Doctor/MsgCode").isEmpty());
            assertNull(qxApplication.getSession_key());
        } finally {
            // Puts back the login handlers whatever the outcome.
            LoginApi.register(server);
        }
    }

    @Test
    public void expiredSessionReturnsToTheScreenAfterLogin() {
        // The session key expired is one the server rejects, and the wait is labelled 308 for that
        // reply. The screen then starts the login activity.
        qxApplication.setSession_key("expired");
        Prescription1 screen = open(Prescription1.class);
        waitUntil("308", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent relogin = nextStarted();
        assertStarted(LoginkeyActivity.class, relogin);
        // Builds the login screen from the intent it was started with, so it receives whatever
        // extras the expired screen passed along.
        LoginkeyActivity login = Robolectric.buildActivity(LoginkeyActivity.class, relogin).setup().get();
        type(login, R.id.phone_edit, "13800000001");
        type(login, R.id.passw_edit, "123456");
        click(login, R.id.tongyi);
        click(login, R.id.login_button);
        // After this login the screen finishes itself rather than starting the tabs. No further
        // activity starts, and the cached classname entry has been removed.
        waitUntil("login", login::isFinishing);
        assertTrue(!"expired".equals(qxApplication.getSession_key()));
        assertNull(nextStarted());
        assertNull(cache.getAsString("classname"));
    }

    @Test
    public void smsCodeLogin() {
        LogincodeActivity login = open(LogincodeActivity.class);
        type(login, R.id.phone_edit, "1380000000");
        click(login, R.id.codetext);
        assertEquals("手机号码格式错误！", lastToast());
        type(login, R.id.phone_edit, "13800000003");
        click(login, R.id.codetext);
        // server.lastCode returns the code the server issued for that number. It is non-null once
        // the request has arrived.
        waitUntil("code request", () -> server.lastCode("13800000003") != null);
        // While the countdown runs, the countdown view replaces the send-code button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.codetime).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.codetext).getVisibility());
        assertEquals("https://api.medical.vendor-two.example", qxHttpUtils.httppath);

        click(login, R.id.tongyi);
        String code = server.lastCode("13800000003");
        // The wrong code is chosen to differ from the real one: if the real code is 000000, 111111
        // is typed instead.
        type(login, R.id.code_edit, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.login_button);
        waitUntil("refusal", () -> "验证码错误".equals(lastToast()));
        assertNull(qxApplication.getSession_key());

        type(login, R.id.code_edit, code);
        click(login, R.id.login_button);
        waitUntil("login", () -> qxApplication.getSession_key() != null);
        // Code login stores an empty role array.
        assertEquals("[]", cache.getAsString("role"));
        assertStarted(BottomTabLayouts.class, nextStarted());
    }

    @Test
    public void policyAndAgreementOpenTheirPages() {
        LoginkeyActivity login = open(LoginkeyActivity.class);
        // Each link starts its own page, and the page's WebView loads a URL ending in that page's
        // file name.
        click(login, R.id.policy);
        Policy policy = TestSupport.openNext(Policy.class);
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/policy.html"));
        click(login, R.id.agreement);
        Agreement agreement = TestSupport.openNext(Agreement.class);
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/agreement.html"));
    }
}
