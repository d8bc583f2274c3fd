/*
 * The order of steps matters. The device id and server come first so the hello can be answered,
 * and first-time is cleared so MainActivity opens without the address dialog. The splash is built
 * from the package's launch intent, and the intent it starts after two seconds builds
 * MainActivity. MasterService is then created from the service intent the app queued, so its
 * alarms exist before the first one is fired. The screen is captured only after the server has
 * received a hello and the looper has run on.
 */
package com.rentevan.mfstab_minop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.service.MasterService;

import devserver.DeviceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric (the README's start command, not part of the test run): the
 * device server stand-in on 127.0.0.1, the launcher's SplashActivity inside AppController, then
 * the screen it opens, with the say-hello alarm fired once. Writes target/screen.png and prints
 * the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = TestSupport.app();
        TestSupport.giveDeviceId();
        DeviceServer server = TestSupport.startServer();
        new SettingsPrefs(app).setFirstTime(false);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Two seconds is the splash delay, after which the splash's next started intent is the one
        // for MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity screen = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        Robolectric.buildService(MasterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires whichever alarm was scheduled first, without checking its target.
        alarms.getScheduledAlarms().get(0).operation.send();
        TestSupport.idleUntil(() -> server.lastHello(TestSupport.DEVICE_ID) != null);
        // 25 rounds give 1000 ms of looper time and about 500 ms of real sleep, leaving room for
        // background work and the UI updates it posts.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Thread.sleep(20);
        }

        View root = screen.getWindow().getDecorView();
        // The decor view already has a size from setup's layout pass. Under native graphics mode,
        // drawing into this bitmap gives real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist; try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (screenshot target/screen.png)");
        printTexts(root);
        server.stop();
    }

    /**
     * Walks the tree depth first and prints each visible TextView that has text, including buttons
     * and edit fields since they extend TextView. A hidden view is skipped together with its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
