package com.mm.txh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.mm.txh.ui.login.LoginkeyActivity;
import com.mm.txh.ui.login.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

/**
 * Starts the app in its host as Android would (README: the start command): qxApplication from the manifest,
 * the launcher Welcome, then each screen the app opens, against the stand-in server. With -Dlogin=mobile:password
 * it logs in on the password screen. Prints the screen it reached and saves a screenshot (-Dscreenshot=file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        StandIn.start();
        Activity screen = Robolectric.buildActivity(Welcome.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = follow(screen);
        String login = System.getProperty("login", "");
        if (screen instanceof LoginkeyActivity && login.contains(":")) {
            TestSupport.type(screen, R.id.phone_edit, login.split(":")[0]);
            TestSupport.type(screen, R.id.passw_edit, login.split(":")[1]);
            TestSupport.click(screen, R.id.tongyi);
            TestSupport.click(screen, R.id.login_button);
            Activity from = screen;
            TestSupport.waitUntil("login", from::isFinishing);
            screen = follow(screen);
        }
        TestSupport.settle();
        System.out.println("[start] reached screen: " + screen.getClass().getName());
        File png = new File(System.getProperty("screenshot", "target/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        View root = screen.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot: " + png.getAbsolutePath());
    }

    /** Opens the screen the app started last, with the intent it was given. */
    private static Activity follow(Activity current) throws Exception {
        Intent next;
        Intent last = null;
        while ((next = TestSupport.nextStarted()) != null) {
            last = next;
        }
        if (last == null) {
            return current;
        }
        Class<? extends Activity> cls = Class.forName(last.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, last).setup().get();
    }
}
