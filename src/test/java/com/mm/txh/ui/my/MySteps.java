package com.mm.txh.ui.my;

import static com.mm.txh.TestSupport.openNext;
import static com.mm.txh.TestSupport.passwordLogin;
import static com.mm.txh.TestSupport.settle;
import static com.mm.txh.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.txh.R;
import com.mm.txh.ui.BottomTabLayouts;

import standin.StandIn;

/** Steps of the "me" tab tests: log in, open 我的, type, read rows, answer a dialog. */
final class MySteps {
    static BottomTabLayouts main;

    /** Logs in as the doctor and opens the 我的 tab; returns its view once the profile shows. */
    static View meTab(String mobile, String pw) {
        passwordLogin(mobile, pw);
        main = openNext(BottomTabLayouts.class);
        main.findViewById(R.id.tab_my).performClick();
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyIndex) me = f.getView();
        TextView name = me.findViewById(R.id.doctor_name);
        waitUntil("profile", () -> name.length() > 0);
        settle();
        return me;
    }

    static View meTab() {
        return meTab("13800000001", "123456");
    }

    /** Logs in as 13800000003 while the server has no doctor profile for it (an empty body) and opens 我的. */
    static View meTabWithoutProfile(StandIn s) {
        int before = s.requests("/App_Doctor/Profile").size();
        s.on("/App_Doctor/Profile", r -> {
            r.doctor();
            return "";
        });
        passwordLogin("13800000003", "345678");
        main = openNext(BottomTabLayouts.class);
        main.findViewById(R.id.tab_my).performClick();
        waitUntil("home and 我的 asked for the profile", () -> s.requests("/App_Doctor/Profile").size() == before + 2);
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyIndex) return f.getView();
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Clears the field and types the text key by key, so input filters see each key as typed; returns what the field holds. */
    static String keys(Activity a, int id, String typed) {
        EditText e = a.findViewById(id);
        e.getText().clear();
        for (char c : typed.toCharArray()) e.getText().append(String.valueOf(c));
        return e.getText().toString();
    }

    static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

}
