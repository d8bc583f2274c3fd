/*
 * Checks the launch path end to end. The application class is AppController, and the splash hands
 * over to the punch screen within two seconds and finishes. The punch screen then shows totals
 * read from the database seeded beforehand.
 */
package com.rentevan.mfstab_minop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.volley.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensPunchScreenWithTotalsFromDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        SettingsPrefs prefs = new SettingsPrefs(RuntimeEnvironment.getApplication());
        prefs.setServerAddress("http://127.0.0.1");
        prefs.setFirstTime(false);
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Three users are inserted, so the user total reads 3.
        for (String id : new String[]{"1", "2", "3"}) {
            ContentValues user = new ContentValues();
            user.put("empId", id);
            user.put("empName", "User " + id);
            db.insert("emp_details", null, user);
        }
        ContentValues punch = new ContentValues();
        punch.put("empId", "1");
        punch.put("isUpload", "0");
        db.insert("emp_transaction", null, punch);
        // The same values are reused with only isUpload changed, giving two punch rows for one
        // user. The transaction total shows 1, so only one of the two rows is counted.
        punch.put("isUpload", "1");
        db.insert("emp_transaction", null, punch);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts the next screen after a delay, and two seconds of looper time covers
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The punch screen is built from the splash's intent so that any extras it carries arrive.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", main.txt_UserTotal.getText().toString());
        assertEquals("1", main.txt_TraTotal.getText().toString());
    }
}
