/*
 * Covers the two start screens. SplashActivity asks for a server address when none is stored and
 * opens MainActivity after a delay. MainActivity is the punch screen: clock, totals, service
 * status, update and deactivation checks, and the password-protected menu. Tests set SettingsPrefs
 * before starting a screen and advance the main looper's clock with idleFor to pass the delays.
 * startMain records every MainActivity controller; tearDown takes each one down and clears
 * LicenseManager.engine.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.dialog.OpenMenuDialog;
import com.rentevan.mfstab_minop.dialog.ServerAddressDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SplashAndMainTest {
    private final SettingsPrefs prefs = new SettingsPrefs(TestSupport.app());
    /**
     * Several tests start more than one MainActivity, so every controller is kept for tearDown.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // Stopping and destroying unregisters the activities from the shared EventBus.
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        LicenseManager.engine = null;
    }

    private MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(TestSupport.app(), MainActivity.class)).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Returns null when nothing was started. Reading removes the intent from the shadow's queue,
     * so a second call sees the next one.
     */
    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Assumes the latest dialog is a ServerAddressDialog; the cast fails otherwise.
     */
    private static ServerAddressDialog.ViewHolder serverDialog() {
        return ((ServerAddressDialog) ShadowDialog.getLatestDialog()).viewHolder;
    }

    /**
     * Each call types the text and runs the dialog's checks once through OK.
     */
    private static void submit(ServerAddressDialog.ViewHolder dialog, String address) {
        dialog.edtServer.setText(address);
        dialog.tvOk.performClick();
    }

    @Test
    public void splashWithoutAddressAsksForOneThenOpensMain() {
        // With an empty address, the splash shows the address dialog instead of moving on.
        prefs.setServerAddress("");
        SplashActivity splash = startSplash();
        // After three seconds nothing has started, so the splash waits on the dialog, not on a
        // timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(nextStarted(splash));
        ServerAddressDialog.ViewHolder dialog = serverDialog();
        assertEquals("", dialog.edtServer.getText().toString());

        // Saving closes the dialog and starts the delay before MainActivity.
        submit(dialog, "http://10.0.0.5:8085");
        assertEquals("http://10.0.0.5:8085", prefs.getServerAddress());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Splitting 2000 ms into 1900 and 100 pins the delay at two seconds after OK: nothing at
        // 1.9 s, MainActivity at 2.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    /** The three copies of the dialog's checks, exercised on the splash's copy. */
    @Test
    public void serverAddressRulesGiveTheirMessages() {
        prefs.setServerAddress("");
        startSplash();
        ServerAddressDialog.ViewHolder dialog = serverDialog();
        // Each row holds the input and the expected message: empty, no scheme, scheme only, an
        // octet of 256 (over 255), and three octets with a port.
        String[][] rejected = {
                {"", "Please enter  server address"},
                {"10.0.0.5", "Please write http:// in address"},
                {"http://", "Please enter valid server address"},
                {"http://256.1.1.1", "Please enter valid server address"},
                {"http://10.0.0:8085", "Please enter valid server address"},
        };
        for (String[] c : rejected) {
            submit(dialog, c[0]);
            // The input is passed as the assertion message, so a failing case is named.
            assertEquals(c[0], View.VISIBLE, dialog.tv_error.getVisibility());
            assertEquals(c[0], c[1], dialog.tv_error.getText().toString());
            // Rejected input leaves the stored address empty and the dialog open.
            assertEquals("", prefs.getServerAddress());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // A host name is saved as typed, without the numeric check.
        submit(dialog, "https://attendance.example.com:8085");
        assertEquals("https://attendance.example.com:8085", prefs.getServerAddress());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void punchScreenShowsClockTotalsAndServiceState() throws Exception {
        // With first-time off, the address dialog is skipped and the punch screen shows at once.
        prefs.setFirstTime(false);
        // Kept open for the insert made while MainActivity is running.
        SQLiteDatabase db = new DatabaseHelper(TestSupport.app()).getWritableDatabase();
        for (String id : new String[]{"1", "2"}) {
            ContentValues user = new ContentValues();
            user.put("empId", id);
            user.put("empName", "User " + id);
            db.insert("emp_details", null, user);
        }
        MainActivity main = startMain();
        // Two users and no punches yet, counted when the screen starts.
        assertEquals("2", main.txt_UserTotal.getText().toString());
        assertEquals("0", main.txt_TraTotal.getText().toString());
        assertTrue(main.tvTime.getText().toString().matches("([01]\\d|2[0-3]):[0-5]\\d:[0-5]\\d"));
        Date shown = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH).parse(main.tvDate.getText().toString());
        // Accepts any shown date within 172,800,000 ms (two days) of now, which absorbs time zone
        // and midnight differences without fixing a date.
        assertTrue(Math.abs(System.currentTimeMillis() - shown.getTime()) < 2 * 24 * 3600 * 1000L);

        // The clock ticks every second and re-reads the pending punches.
        main.tvTime.setText("");
        // An unuploaded punch inserted after start must reach the total through the next tick.
        ContentValues punch = new ContentValues();
        punch.put("empId", "1");
        punch.put("isUpload", "0");
        db.insert("emp_transaction", null, punch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // HH:mm:ss is eight characters, so a rewritten clock has length 8 again.
        assertEquals(8, main.tvTime.getText().length());
        assertEquals("1", main.txt_TraTotal.getText().toString());

        // A post on the default bus reaches the running MainActivity, which swaps the left
        // drawable (index 0) of the status text.
        EventBus.getDefault().post(new ValueHolder("onlineDevice"));
        assertEquals(R.drawable.online_mode, shadowOf(main.tvServiceStatus.getCompoundDrawables()[0]).getCreatedFromResId());
        EventBus.getDefault().post(new ValueHolder("offlineDevice"));
        assertEquals(R.drawable.offline_mode, shadowOf(main.tvServiceStatus.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    @Test
    public void deactivationOpensDeactivatedScreen() {
        prefs.setFirstTime(false);
        MainActivity main = startMain();
        assertNull(nextStarted(main));
        // A deactiveDevice event makes the running screen start DeviceDeactiveActivity and finish
        // itself.
        EventBus.getDefault().post(new ValueHolder("deactiveDevice"));
        assertEquals(DeviceDeactiveActivity.class.getName(), nextStarted(main));
        assertTrue(main.isFinishing());

        // With deactivation stored, a new MainActivity does the same at start without any event.
        prefs.setDeviceDeactive("1");
        MainActivity stored = startMain();
        assertEquals(DeviceDeactiveActivity.class.getName(), nextStarted(stored));
        assertTrue(stored.isFinishing());
    }

    @Test
    public void forcedNewerVersionOpensUpdatePrompt() {
        prefs.setFirstTime(false);
        // Force on and a latest version above the app's own 1.12 open AppDialogActivity with
        // isForceFully true.
        prefs.setForceApp("1");
        prefs.setLatestVersion("1.13");
        Intent prompt = shadowOf(startMain()).getNextStartedActivity();
        assertEquals(AppDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("isForceFully", false));

        // Versions compare by number: 1.2 is older than 1.12.
        prefs.setLatestVersion("1.2");
        // Compared part by part, 1.2 is 1 and 2 against 1 and 12, so it is older and nothing
        // opens.
        assertNull(nextStarted(startMain()));
        prefs.setForceApp("0");
        // With force off, even 2.0 opens nothing at start.
        prefs.setLatestVersion("2.0");
        assertNull(nextStarted(startMain()));
    }

    @Test
    public void firstRunAsksForServerAddressOnce() {
        // First-time is left unset, so MainActivity shows the address dialog filled with the
        // stored address.
        prefs.setServerAddress("http://10.0.0.5");
        startMain();
        ServerAddressDialog.ViewHolder dialog = serverDialog();
        assertEquals("http://10.0.0.5", dialog.edtServer.getText().toString());
        submit(dialog, "http://");
        assertEquals("Please enter valid server address", dialog.tv_error.getText().toString());
        submit(dialog, "http://192.168.1.20:8085");
        assertEquals("http://192.168.1.20:8085", prefs.getServerAddress());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clears the record, so the loop below sees only dialogs shown by the second start.
        ShadowDialog.reset();
        startMain();
        // Once an address is accepted, a later MainActivity shows no address dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ServerAddressDialog);
        }
    }

    @Test
    public void menuPasswordOpensSettings() {
        prefs.setFirstTime(false);
        MainActivity main = startMain();
        main.imgMenu.performClick();
        // Runs ButterKnife's debounce reset, a static flag shared by every bound click.
        shadowOf(Looper.getMainLooper()).idle();
        OpenMenuDialog menu = (OpenMenuDialog) ShadowDialog.getLatestDialog();
        // OK with an empty field only toasts.
        menu.viewHolder.tvOk.performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        menu.viewHolder.edtPassword.setText("654321");
        menu.viewHolder.tvOk.performClick();
        // A wrong password toasts and starts nothing.
        assertEquals("Invalid Password", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(main));

        menu.viewHolder.edtPassword.setText("123456");
        // The stored 123456 opens SettingActivity and closes the menu.
        menu.viewHolder.tvOk.performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main));
        assertFalse(menu.isShowing());
    }
}
