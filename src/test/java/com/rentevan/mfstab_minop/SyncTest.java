/*
 * Exercises the app's background sync against a local DeviceServer under Robolectric. Each test
 * seeds the app database or the SERVICESTATUS preferences, then triggers a receiver, either by
 * broadcast or by firing the PendingIntent of an alarm that MasterService scheduled. It then
 * drives the main looper with TestSupport.idleUntil or idleFor until the server's records or the
 * database show the expected change. setUp gives the device id and starts a fresh server before
 * every test, and tearDown stops it and clears static state so nothing carries into the next test.
 * The alarms helper must run before operation, because operation only searches alarms that are
 * already scheduled.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.service.DeviceLocation;
import com.rentevan.mfstab_minop.service.MasterService;
import com.rentevan.mfstab_minop.service.SaveDeviceUsersReqResReceiver;
import com.rentevan.mfstab_minop.service.SaveTransactionUsersReqResReceiver;
import com.rentevan.mfstab_minop.service.SayHelloReqResReceiver;

import devserver.DeviceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Background sync with the device server: alarms, user download/upload, punch upload, licence, boot. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Field initialisers run again for each test, because JUnit builds a new instance per test
     * method.
     */
    private final Application app = TestSupport.app();
    /**
     * The tests read and preset the running flags and the request flags (DOWNLOAD_USERS,
     * LICENSE_REQ_RES and the others) in this preferences file.
     */
    private final SharedPreferences status = app.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);
    private final SettingsPrefs prefs = new SettingsPrefs(app);
    private DeviceServer server;

    @Before
    public void setUp() {
        // The permission and telephony id are set before anything starts, so every request the app
        // builds can carry the device id.
        TestSupport.giveDeviceId();
        // The server is seeded from the shipped seed file, and the app's server address now points
        // at its port.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Static fields outlive the test instance, so they are reset here and the next test starts
        // without an engine or a started-activity mark.
        LicenseManager.engine = null;
        MainActivity.isActivityStarted = false;
    }

    @Test
    public void mainActivityStartsMasterServiceWhichSchedulesTheThreeAlarms() {
        // The interval "30" is expected to come back as a 30_000 ms repeat below, so this setting
        // is read in seconds.
        prefs.setFirstTime(false);
        prefs.setIntervalTime("30");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent start;
        // MainActivity may start other services first, so started services are drained until
        // MasterService's intent appears; if none comes, getNextStartedService yields null and the
        // test fails on getComponent.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(MasterService.class.getName()));
        // The shadow only records that MasterService was started, so alarms(start) below runs the
        // service itself with the captured intent.
        main.pause().stop().destroy();

        Map<String, Intent> alarms = alarms(start);
        assertEquals(Set.of(SayHelloReqResReceiver.class.getName(), SaveDeviceUsersReqResReceiver.class.getName(),
                SaveTransactionUsersReqResReceiver.class.getName()), alarms.keySet());
        // Only the user-upload alarm is expected to carry isFromDB=true; false is the default, so
        // a missing extra fails the test.
        assertTrue(alarms.get(SaveDeviceUsersReqResReceiver.class.getName()).getBooleanExtra("isFromDB", false));
        // All three alarms share the configured interval and the ELAPSED_REALTIME type.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            assertEquals(30_000, alarm.getIntervalMs());
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        }
    }

    @Test
    public void downloadStoresEmployeesThenAsksAgainWithTheReceivedIdsAfterTheIteratorTime() {
        // With an iterator time of "5", the follow-up request is due 5 s after the answer: nothing
        // may arrive at 4900 ms, and it must arrive by 4900 + 100 = 5000 ms.
        prefs.setIteratorTime("5");
        // Row 101 already exists as not uploaded, so the download must update it rather than add a
        // second row: the count stays 2, and the name and isUpload change.
        ContentValues old = new ContentValues();
        old.put("empId", "101");
        old.put("empName", "Old name");
        old.put("isUpload", "0");
        insert("emp_details", old);

        app.sendBroadcast(new Intent("com.rentevan.download.User"));
        // Employee 102 is the last row the seed supplies, so once it is marked uploaded the whole
        // answer has been stored.
        assertTrue(TestSupport.idleUntil(() -> "1".equals(column("102", "isUpload"))));
        assertEquals(2, new DatabaseHelper(app).getEmployeeCount());
        assertEquals("1", column("101", "isUpload"));
        assertEquals("Asha Rao", column("101", "empName"));
        assertEquals("0", column("101", "isEngineDataAvailable"));
        assertNotNull(blob("101", "empPhoto"));
        // In the seed, 101 has a photo and 102 has none; the template columns hold the bytes of
        // the server's strings.
        assertNull(blob("102", "empPhoto"));
        assertEquals("ics-left-101", new String(blob("101", "Image_name_left_ICS")));
        assertEquals("iso-right-102", new String(blob("102", "Image_name_right")));
        // The default of true makes a missing key fail, so the flag must have been written as
        // false once the answer arrived.
        assertFalse(status.getBoolean("DOWNLOAD_USERS", true));

        // The server holds nothing from this device until the delayed follow-up, which the test
        // expects to carry the two received ids, hence size 2.
        assertTrue(server.receivedBy(TestSupport.DEVICE_ID).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertTrue(server.receivedBy(TestSupport.DEVICE_ID).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // At 5000 ms the follow-up has just started, so if DOWNLOAD_USERS is marked running its
        // start time must already be written.
        assertTimed("DOWNLOAD_USERS", prefs.getDownloadTime());
        assertTrue(TestSupport.idleUntil(() -> server.receivedBy(TestSupport.DEVICE_ID).size() == 2));

        // The list screen reads the same table, so it shows the two stored employees.
        ActivityController<UserListActivity> list = Robolectric.buildActivity(UserListActivity.class).setup();
        assertEquals("2", list.get().userCount.getText().toString());
        assertEquals(2, list.get().userAdapter.getItemCount());
        list.pause().stop().destroy();
    }

    @Test
    public void unreadableTemplateRollsItsBatchBackAndTheNextRequestStoresTheRest() throws Exception {
        // The default server is replaced by one seeded with two employees, the second of which
        // carries a template the app cannot read.
        server.stop();
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, "{\"devices\": [{\"did\": \"" + TestSupport.DEVICE_ID + "\"}], \"employees\": ["
                + "{\"pid\": \"301\", \"en\": \"Good\"}, {\"pid\": \"302\", \"en\": \"Bad\", \"iso1\": \"A\"}]}");
        server = TestSupport.startServer(seed);
        app.sendBroadcast(new Intent("com.rentevan.download.User"));
        // In the first round both employees come in one batch; the failing template rolls the
        // whole batch back, so even the valid 301 is absent.
        assertTrue(TestSupport.idleUntil(() -> !status.getBoolean("DOWNLOAD_USERS", true)));
        assertNull(column("301", "empName"));

        // The second request is expected to store 301 and leave 302 out for good.
        app.sendBroadcast(new Intent("com.rentevan.download.User"));
        assertTrue(TestSupport.idleUntil(() -> "Good".equals(column("301", "empName"))));
        assertNull(column("302", "empName"));
    }

    @Test
    public void refusedLicenceSavesNothingAndClearsTheRequestFlag() {
        // The server's seed holds no licence for this device, so the request is answered with a
        // refusal.
        app.sendBroadcast(new Intent("com.rentevan.download.LICENSE"));
        // The flag is written only by LicenseReqRes: true when it asks, false once answered.
        assertTrue(TestSupport.idleUntil(() -> !status.getBoolean("LICENSE_REQ_RES", true)));
        // A refused licence leaves no licence file on external storage.
        File licence = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.rentevan.mfstab_minop/MFSTAB_MINOP/Database/device.lic");
        assertFalse(licence.exists());
    }

    @Test
    public void userUploadAlarmSendsPendingEmployeesOneAfterAnother() throws Exception {
        // The server keeps templates Base64-encoded, so they are MIME-decoded below and compared
        // byte for byte.
        byte[] template = {1, 2, 3};
        for (String id : new String[]{"201", "202"}) {
            ContentValues user = new ContentValues();
            user.put("empId", id);
            user.put("empName", "User " + id);
            user.put("Image_name_left_ICS", template);
            user.put("isUpload", "0");
            insert("emp_details", user);
        }
        // MasterService is started with a plain intent only to schedule the alarms; operation then
        // finds the user-upload alarm among them.
        alarms(null);
        // send() delivers the alarm's saved intent, including its isFromDB extra, as the alarm
        // would.
        operation(SaveDeviceUsersReqResReceiver.class).send();
        assertTrue(TestSupport.idleUntil(() -> "1".equals(column("201", "isUpload"))));
        assertEquals("User 201", server.employee("201").en);
        assertArrayEquals(template, Base64.getMimeDecoder().decode(server.employee("201").ics1));
        // Each request sends one employee, so 202 is still pending after the first answer.
        assertEquals("0", column("202", "isUpload"));

        // Ten seconds of looper time let the delayed next request start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTimed("UPLOAD_USERS", prefs.getSaveUserTime());
        assertTrue(TestSupport.idleUntil(() -> "1".equals(column("202", "isUpload"))));
        assertNotNull(server.employee("202"));
    }

    @Test
    public void punchUploadAlarmSendsPendingPunchesAndDeletesUploadedRows() throws Exception {
        // Two pending punches for the same employee are inserted in time order.
        for (String time : new String[]{"2024-05-01 09:00:00", "2024-05-01 18:00:00"}) {
            ContentValues punch = new ContentValues();
            punch.put("empId", "101");
            punch.put("DeviceId", TestSupport.DEVICE_ID);
            punch.put("InOutTime", time);
            punch.put("isUpload", "0");
            insert("emp_transaction", punch);
        }
        alarms(null);
        operation(SaveTransactionUsersReqResReceiver.class).send();
        // Uploaded punches are deleted rather than flagged, so one row remains after the first
        // request.
        assertTrue(TestSupport.idleUntil(() -> punchRows() == 1));
        // The server records the punch with two empty trailing fields beside employee, device and
        // in/out time.
        assertEquals(new DeviceServer.Punch("101", TestSupport.DEVICE_ID, "2024-05-01 09:00:00", "", ""), server.punches().get(0));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTimed("TRANSACTION_USERS", prefs.getTransactionTime());
        // After the second request the table is empty, and the server received the later punch
        // second.
        assertTrue(TestSupport.idleUntil(() -> punchRows() == 0));
        assertEquals("2024-05-01 18:00:00", server.punches().get(1).iot());
    }

    @Test
    public void staleRunningFlagsAreReleasedAndTheRequestsSent() {
        // A pending user and a pending punch give the upload receivers something to send.
        ContentValues user = new ContentValues();
        user.put("empId", "201");
        user.put("isUpload", "0");
        insert("emp_details", user);
        ContentValues punch = new ContentValues();
        punch.put("empId", "201");
        punch.put("InOutTime", "2024-05-01 09:00:00");
        punch.put("isUpload", "0");
        insert("emp_transaction", punch);
        // Each receiver marked running since five minutes ago, its time written as the app writes it.
        status.edit().putBoolean("SAYHELLORUNNING", true).putBoolean("UPLOAD_USERS", true)
                .putBoolean("TRANSACTION_USERS", true).putBoolean("DOWNLOAD_USERS", true).commit();
        // The hello, user and punch times use MediaUtils' minute format, while the download time
        // uses DeviceInfo's full date-time format, matching how each is written when a request
        // starts.
        prefs.setSayhelloTime(fiveMinutesBack(MediaUtils.getCurrentDateTimeMinutes()));
        prefs.setSaveUserTime(fiveMinutesBack(MediaUtils.getCurrentDateTimeMinutes()));
        prefs.setTransactionTime(fiveMinutesBack(MediaUtils.getCurrentDateTimeMinutes()));
        prefs.setDownloadTime(fiveMinutesBack(DeviceInfo.getCurrentDateTime()));

        // These explicit broadcasts reach the receivers directly, without alarms, while every
        // running flag is still set.
        app.sendBroadcast(new Intent(app, SayHelloReqResReceiver.class));
        app.sendBroadcast(new Intent(app, SaveDeviceUsersReqResReceiver.class).putExtra("isFromDB", true));
        app.sendBroadcast(new Intent(app, SaveTransactionUsersReqResReceiver.class));
        app.sendBroadcast(new Intent("com.rentevan.download.User"));
        // Every request still reaches the server: one hello, employee 201, one punch, and a
        // download that adds the seed's two employees to 201 for a count of 3.
        assertTrue(TestSupport.idleUntil(() -> server.lastHello(TestSupport.DEVICE_ID) != null));
        assertTrue(TestSupport.idleUntil(() -> server.employee("201") != null));
        assertTrue(TestSupport.idleUntil(() -> server.punches().size() == 1));
        assertTrue(TestSupport.idleUntil(() -> new DatabaseHelper(app).getEmployeeCount() == 3));
    }

    @Test
    public void bootStartsServicesAndSplashAndResetsFlagsAndTimes() {
        // The empty body only discards started services, so the first one read after boot comes
        // from the boot receiver.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the application's own start of DeviceLocation
        }
        // Every flag is set to true and every time is non-empty, so the assertions below show that
        // boot reset them all.
        status.edit().putBoolean("SAYHELLORUNNING", true).putBoolean("TRANSACTION_USERS", true).putBoolean("UPLOAD_USERS", true)
                .putBoolean("LICENSE_REQ_RES", true).putBoolean("DOWNLOAD_USERS", true).commit();
        prefs.setSayhelloTime("2024-05-01 09:00");
        prefs.setSaveUserTime("2024-05-01 09:00");
        prefs.setTransactionTime("2024-05-01 09:00");
        prefs.setDownloadTime("2024-05-01 09:00:00");

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so it must be idled before the started
        // services and activity are read.
        shadowOf(Looper.getMainLooper()).idle();

        // DeviceLocation is started first and MasterService second.
        assertEquals(DeviceLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(MasterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an activity.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // getAll must equal exactly these five false entries, so any extra key written to the file
        // also fails.
        assertEquals(Map.of("SAYHELLORUNNING", false, "TRANSACTION_USERS", false, "UPLOAD_USERS", false,
                "LICENSE_REQ_RES", false, "DOWNLOAD_USERS", false), status.getAll());
        // The four times joined must give the empty string, which needs every one of them empty; a
        // null would add the text "null".
        assertEquals("", prefs.getSayhelloTime() + prefs.getSaveUserTime() + prefs.getTransactionTime() + prefs.getDownloadTime());
    }

    /** A request marked running (here a scheduled one) has its start time, so a stale flag can be released. */
    private void assertTimed(String flag, String startTime) {
        // The check passes when the flag is clear, or when it is set and the time is present;
        // UPLOAD_USERS true with an empty save-user time fails, naming the flag.
        assertTrue(flag, !status.getBoolean(flag, false) || !startTime.isEmpty());
    }

    /** Starts MasterService with the given intent (or a plain one) and returns each alarm's intent by receiver. */
    private Map<String, Intent> alarms(Intent start) {
        // The intent may be null; startCommand(0, 1) passes flags 0 and start id 1 after onCreate,
        // and MasterService schedules its alarms there.
        Robolectric.buildService(MasterService.class, start).create().startCommand(0, 1);
        Map<String, Intent> byReceiver = new HashMap<>();
        // Alarms are keyed by the class of the receiver they target, so a second alarm for the
        // same receiver would replace the first.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            byReceiver.put(intent.getComponent().getClassName(), intent);
        }
        return byReceiver;
    }

    private PendingIntent operation(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            // The match is made on the component of the saved intent, the same key that alarms()
            // uses.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm.operation;
            }
        }
        // Reached when nothing matches, for example when alarms() was not called first.
        throw new AssertionError("no alarm for " + receiver);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The same time string five minutes earlier, or 55 later in the hour: stale either way. */
    private static String fiveMinutesBack(String time) {
        // Characters 14 to 16 are the minutes; for minute 03, (3 + 55) % 60 = 58 with the hour
        // kept, and for minute 30 it gives 25.
        int minute = Integer.parseInt(time.substring(14, 16));
        return time.substring(0, 14) + String.format("%02d", (minute + 55) % 60) + time.substring(16);
    }

    private void insert(String table, ContentValues row) {
        // Each helper opens and closes its own database, so no handle stays open while receivers
        // write.
        try (SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase()) {
            db.insert(table, null, row);
        }
    }

    private String column(String empId, String column) {
        try (SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
             Cursor c = db.query("emp_details", new String[]{column}, "empId = ?", new String[]{empId}, null, null, null)) {
            // A missing row returns null, which the tests use to mean "not stored".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private byte[] blob(String empId, String column) {
        try (SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
             Cursor c = db.query("emp_details", new String[]{column}, "empId = ?", new String[]{empId}, null, null, null)) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    private int punchRows() {
        try (SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
             Cursor c = db.query("emp_transaction", null, null, null, null, null, null)) {
            // All rows are counted whatever their isUpload value, because uploaded punches are
            // expected to be deleted.
            return c.getCount();
        }
    }
}
