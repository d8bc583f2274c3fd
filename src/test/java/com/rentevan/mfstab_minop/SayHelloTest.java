/*
 * Drives the app's say-hello exchange against a local DeviceServer, then checks what the app
 * stored and announced. setUp gives each test a device id and a fresh server, and registers an
 * Events subscriber on the default EventBus to collect every ValueHolder value. tearDown
 * unregisters it, stops the server and clears the static LicenseManager.engine, so the next test
 * starts without that state. The hello helper queues an optional command, fires the say-hello
 * receiver and waits until the SERVICESTATUS flag SAYHELLORUNNING turns false. The assertions then
 * read SettingsPrefs, the default shared preferences and the recorded events.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.service.MasterService;
import com.rentevan.mfstab_minop.service.SayHelloReqResReceiver;

import devserver.DeviceServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Say-hello: the device reports itself and applies the command the server answers with. */
@RunWith(RobolectricTestRunner.class)
public class SayHelloTest {
    private final Application app = TestSupport.app();
    /**
     * SAYHELLORUNNING and LICENSE_REQ_RES are read from this file. The waits default a missing key
     * to true, so an absent flag counts as still running.
     */
    private final SharedPreferences status = app.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);
    /**
     * Holds the device status and active strings, read through the AppConfig keys.
     */
    private final SharedPreferences device = PreferenceManager.getDefaultSharedPreferences(app);
    private final SettingsPrefs prefs = new SettingsPrefs(app);
    /**
     * JUnit makes a new instance per test and setUp registers this one, so values holds only
     * events posted while the current test ran.
     */
    private final Events events = new Events();
    private DeviceServer server;

    /** Records the app's EventBus messages. */
    public static class Events {
        /**
         * Kept in arrival order. The offline checks compare the whole list, so any extra event
         * fails them.
         */
        final List<String> values = new ArrayList<>();

        @Subscribe
        public void on(ValueHolder event) {
            values.add(event.value);
        }
    }

    @Before
    public void setUp() {
        // Gives the id the hellos report. lastHello, setActive and queueCommand on the server are
        // all keyed by the same TestSupport.DEVICE_ID.
        TestSupport.giveDeviceId();
        server = TestSupport.startServer();
        EventBus.getDefault().register(events);
        // Both flags are static, so they are reset here and an earlier test cannot leave an
        // activity marked as started or active.
        MainActivity.isActivityStarted = false;
        AppDialogActivity.isActive = false;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.stop();
        LicenseManager.engine = null;
    }

    @Test
    public void sayHelloAlarmReportsTheDeviceAndGoesOnline() throws Exception {
        // One user and two unuploaded punches, which the hello below reports as uc 1 and tc 2.
        ContentValues user = new ContentValues();
        user.put("empId", "101");
        ContentValues punch = new ContentValues();
        punch.put("empId", "101");
        punch.put("isUpload", "0");
        try (SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase()) {
            db.insert("emp_details", null, user);
            db.insert("emp_transaction", null, punch);
            db.insert("emp_transaction", null, punch);
        }
        // Starting the service schedules its alarms. The one aimed at SayHelloReqResReceiver is
        // found by the component of its saved intent and fired by hand, without waiting for its
        // time.
        Robolectric.buildService(MasterService.class).create().startCommand(0, 1);
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(SayHelloReqResReceiver.class.getName()))
                .findFirst().get().operation.send();
        // Delivers the broadcast the PendingIntent queued on the main looper, before the
        // background flag is polled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.idleUntil(() -> !status.getBoolean("SAYHELLORUNNING", true)));

        // The server keeps the fields of the last hello from each device id as a map.
        Map<String, String> hello = server.lastHello(TestSupport.DEVICE_ID);
        assertEquals("1", hello.get("uc"));
        assertEquals("2", hello.get("tc"));
        assertEquals("0", hello.get("rd"));
        assertEquals("1", prefs.getDeviceRegisterStatus());
        assertEquals("0", prefs.getDeviceDeactive());
        assertEquals("ON", device.getString(AppConfig.DEVICE_STATUS_KEY, null));
        assertEquals("Active", device.getString(AppConfig.DEVICE_ACTIVE_KEY, null));
        // Only checks that all three were posted; order and any other events are not checked.
        assertTrue(events.values.containsAll(List.of("onlineDevice", "activeDevice", "mainActivity")));
    }

    @Test
    public void queuedCommandsAreAppliedOneAfterAnother() {
        // A non-default password is stored first, so command 3 can be seen resetting it to
        // AppConfig.DEFAULT_PASSWORD.
        prefs.setServerPass("999999");
        hello("3", Map.of());
        assertEquals(AppConfig.DEFAULT_PASSWORD, prefs.getServerPass());

        // An address without http:// gets it; this one is the same server, so the next hellos still arrive.
        hello("6", Map.of("su", "127.0.0.1:" + server.port()));
        assertEquals("http://127.0.0.1:" + server.port(), prefs.getServerAddress());

        // Command 7 stores itrt and intt exactly as sent.
        hello("7", Map.of("itrt", "3", "intt", "20"));
        assertEquals("3", prefs.getIteratorTime());
        assertEquals("20", prefs.getIntervalTime());

        // Commands 8 and 9 set the gps setting to 1 and then 0.
        hello("8", Map.of());
        assertEquals("1", prefs.getGps());
        hello("9", Map.of());
        assertEquals("0", prefs.getGps());

        hello("5", Map.of("lav", "1.12", "ifu", "0", "adl", "http://127.0.0.1/app.apk"));
        // getNextStartedActivity removes the intent it returns, so each check sees only what the
        // latest hello opened. lav 1.12 opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        hello("5", Map.of("lav", "1.13", "ifu", "0", "adl", "http://127.0.0.1/app.apk"));
        assertEquals("1.13", prefs.getLatestVersion());
        assertEquals("http://127.0.0.1/app.apk", prefs.getDownloadApplink());
        // lav 1.13 stores the version and link and opens a prompt with isForceFully false. Sending
        // ifu 1 next stores force 1 and flips that extra to true.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("isForceFully", true));
        hello("5", Map.of("lav", "1.13", "ifu", "1", "adl", "http://127.0.0.1/app.apk"));
        assertEquals("1", prefs.getForceApp());
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertTrue(prompt.getBooleanExtra("isForceFully", false));

        // 2 and 4 hand on to the licence and user-download receivers.
        hello("2", Map.of());
        // Command 2 is awaited through the licence receiver's own LICENSE_REQ_RES flag, not
        // through SAYHELLORUNNING.
        assertTrue(TestSupport.idleUntil(() -> !status.getBoolean("LICENSE_REQ_RES", true)));
        hello("4", Map.of());
        // Command 4 is awaited by polling the local employee count until it reaches two.
        assertTrue(TestSupport.idleUntil(() -> new DatabaseHelper(app).getEmployeeCount() == 2));
    }

    @Test
    public void unregisteredDeviceAndServerErrorSetOffline() {
        // Register status is preset to 1, so the reset to 0 caused by the unknown id is visible.
        prefs.setDeviceRegisterStatus("1");
        // Reports an id other than TestSupport.DEVICE_ID. The assertions below show the answer
        // marks the device unregistered and OFF.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("999999999999999");
        hello(null, Map.of());
        assertEquals("0", prefs.getDeviceRegisterStatus());
        assertEquals("OFF", device.getString(AppConfig.DEVICE_STATUS_KEY, null));
        assertEquals(List.of("offlineDevice"), events.values);

        // Restoring the known id brings the status back to ON before the server is stopped.
        TestSupport.giveDeviceId();
        hello(null, Map.of());
        assertEquals("ON", device.getString(AppConfig.DEVICE_STATUS_KEY, null));
        // With no server answering, the hello still ends with OFF and a single offlineDevice
        // event.
        server.stop();
        // Cleared so the last check sees only the events from the unanswered hello.
        events.values.clear();
        hello(null, Map.of());
        assertEquals("OFF", device.getString(AppConfig.DEVICE_STATUS_KEY, null));
        assertEquals(List.of("offlineDevice"), events.values);
    }

    @Test
    public void deactivationIsStoredAndOpensTheDeactivatedScreen() {
        // With first-time off, MainActivity skips the server address dialog at setup.
        prefs.setFirstTime(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The server answers this id as inactive, so the hello stores deactivation 1 and DeActive.
        server.setActive(TestSupport.DEVICE_ID, false);
        hello(null, Map.of());

        assertEquals("1", prefs.getDeviceDeactive());
        assertEquals("DeActive", device.getString(AppConfig.DEVICE_ACTIVE_KEY, null));
        // The running MainActivity reacts to the hello by starting DeviceDeactiveActivity and
        // finishing itself.
        assertEquals(DeviceDeactiveActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
    }

    /** Queues the command (if any), sends the app's say-hello broadcast and waits for the answer. */
    private void hello(String cmd, Map<String, String> fields) {
        // A null command sends only the broadcast, so the server has no queued command to answer
        // with.
        if (cmd != null) {
            server.queueCommand(TestSupport.DEVICE_ID, cmd, fields);
        }
        app.sendBroadcast(new Intent(app, SayHelloReqResReceiver.class));
        // Idling delivers the broadcast. The receiver's work then finishes later, which is why the
        // flag is polled instead of checked once.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestSupport.idleUntil(() -> !status.getBoolean("SAYHELLORUNNING", true)));
    }
}
