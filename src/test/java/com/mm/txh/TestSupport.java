package com.mm.txh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.mm.txh.application.qxApplication;
import com.mm.txh.ui.login.LoginkeyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandIn;

/** Shared steps of the tests: the stand-in server, waiting on the main looper, and intents handed on as Android does. */
public final class TestSupport {
    private TestSupport() {
    }

    private static qxApplication previous;

    /**
     * The stand-in server, started once and reset to its seed; the app's statics back to a fresh start. The app of
     * the test before is taken offline first and its replies still on the way are let in and dropped, as a process
     * that ended would never see them.
     */
    public static StandIn server() {
        StandIn s = StandIn.start();
        if (previous != null) {
            previous.setIs_read(false);
            previous.setUi(null);
            previous.setMgsListUi(null);
            previous.setMgsDetailsUi(null);
            previous.setBottomTabLayoutsUi(null);
            if (previous.getIM_online()) {
                previous.w_close();
            }
            previous.stopPlayFromRawFile();
            ThreadUtils.cancel(ThreadUtils.getCachedPool()); // the home screens' 60 s refresh
        }
        previous = (qxApplication) RuntimeEnvironment.getApplication();
        Utils.init(previous); // as the manifest's utilcode provider does at start; Robolectric installs no provider
        try {
            settle();
        } catch (Throwable ignored) {
            // a reply of the test before, for screens it left behind
        }
        ShadowToast.reset();
        while (nextStarted() != null) {
            // started by the test before
        }
        s.reset();
        qxApplication.setVideo_Busy(false);
        return s;
    }

    /** Runs the main looper until no request is on its way and every reply has been handled (at most 5 s). */
    public static void settle() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on it), or fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** An intent as the receiving screen gets it: Android parcels it on startActivity. */
    public static Intent parcel(Intent intent) {
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The next screen the app started, parcelled, or null. */
    public static Intent nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : parcel(i);
    }

    /** Waits for the app to start the given screen, then opens it with the intent it was given. */
    public static <T extends Activity> T openNext(Class<T> cls) {
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " to be started", () -> {
            Intent i;
            while ((i = nextStarted()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Opens a screen with an intent, as the app would start it. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, parcel(intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName()))).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent());
    }

    /** Answers the confirmation dialog that shows (a progress dialog may have opened after it). */
    public static void answer(int which) {
        AlertDialog[] shown = new AlertDialog[1];
        waitUntil("dialog", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) shown[0] = (AlertDialog) d;
            return shown[0] != null;
        });
        shown[0].getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("view " + id, v);
        v.performClick();
    }

    /** Scrolls a list to its last row and lets the scroll come to rest, as a user's fling does (the paging listeners run). */
    public static void scrollToEnd(androidx.recyclerview.widget.RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        rv.smoothScrollBy(0, 1);
        rv.stopScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, from qxToast or from utilcode's ToastUtils (which puts it in a view). */
    public static String lastToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Logs in through the password screen as the app does and returns the intent of the screen it opens next. */
    public static LoginkeyActivity passwordLogin(String mobile, String password) {
        LoginkeyActivity login = open(LoginkeyActivity.class);
        type(login, R.id.phone_edit, mobile);
        type(login, R.id.passw_edit, password);
        click(login, R.id.tongyi);
        click(login, R.id.login_button);
        return login;
    }

    public static void assertStarted(Class<?> cls, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }
}
