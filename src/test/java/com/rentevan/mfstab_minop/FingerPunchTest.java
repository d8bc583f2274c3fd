/*
 * Robolectric tests of what a tap on the finger image does when no scanner is attached. The status
 * turns red, the optional GPS checks run, and the licence check then opens a dialog explaining why
 * the licence file failed. The licence file is written to external storage for each case and
 * deleted afterwards. The location and licence statics are reset around each test.
 */
package com.rentevan.mfstab_minop;

import static com.rentevan.mfstab_minop.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.dialog.ErrorDialog;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.service.DeviceLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 4: tapping the finger image on the punch screen, up to the licence gate. */
@RunWith(RobolectricTestRunner.class)
public class FingerPunchTest {
    /**
     * Used both as the toast text and as the dialog's description.
     */
    private static final String LICENCE_NOT_FOUND = "Licence not found. Please contact device administrator.";

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openPunchScreen() {
        // Cleared before the activity exists so that no engine from an earlier test reaches this
        // one.
        LicenseManager.engine = null;
        new SettingsPrefs(app()).setFirstTime(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Runs the work the activity posted while starting, so each test begins from a settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void reset() {
        controller.pause().stop().destroy();
        LicenseManager.engine = null;
        DeviceLocation.latitude = 0;
        DeviceLocation.longitude = 0;
        MainActivity.isActivityStarted = false;
        licenceFile().delete();
    }

    @Test
    public void tapShowsScannerErrorThenLicenceDialogWhenNoLicenceFile() {
        Dialog opened = tapFinger();

        assertEquals("No device connected", main.tvStatus.getText().toString());
        assertEquals(main.getResources().getColor(R.color.red), main.tvStatus.getCurrentTextColor());
        assertEquals(LICENCE_NOT_FOUND, ShadowToast.getTextOfLatestToast());
        assertTrue(opened instanceof LicNotFoundDialog && opened.isShowing());
        assertEquals(main.getString(R.string.licence_msg), licenceText(opened));
    }

    @Test
    public void licenceDialogShowsWhyTheLicenceFileFails() throws Exception {
        // No READ_PHONE_STATE yet: the device id cannot be read.
        writeLicence("licence for " + TestSupport.DEVICE_ID);
        // Order matters here: the device id is granted only after this case, and the grant stays
        // in place for the next two.
        assertEquals(LICENCE_NOT_FOUND, licenceText(tapFinger()));

        TestSupport.giveDeviceId();
        writeLicence("licence for 999999999999999");
        assertEquals("Invalid Licence. Please contact device administrator.", licenceText(tapFinger()));

        writeLicence("licence for " + TestSupport.DEVICE_ID);
        // With a matching id, the dialog shows whatever error the licence engine recorded, and the
        // engine's garnetor field is still null.
        String refused = licenceText(tapFinger());
        assertFalse(refused.isEmpty());
        assertEquals(LicenseManager.engine.LastError, refused);
        assertEquals(null, LicenseManager.engine.garnetor);
    }

    /** The location-off dialog is checked with its OK button in LocationTest (job 23). */
    @Test
    public void gpsModeNeedsAFixBeforeTheLicence() {
        new SettingsPrefs(app()).setGps("1");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is on, so the location-off dialog is not the one that opens.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // With only latitude set, the tap opens the address error. Once longitude is also nonzero,
        // the tap gets through to the licence dialog.
        DeviceLocation.latitude = 18.52;
        Dialog opened = tapFinger();
        assertTrue(opened instanceof ErrorDialog);
        assertEquals(main.getString(R.string.locationAddress), ((ErrorDialog) opened).viewHolder.tvError.getText().toString());

        DeviceLocation.longitude = 73.85;
        assertTrue(tapFinger() instanceof LicNotFoundDialog);
    }

    private Dialog tapFinger() {
        // Idling lets posted work finish. The latest dialog may be one from an earlier tap if this
        // tap opened none.
        main.imgFinger.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String licenceText(Dialog dialog) {
        return ((LicNotFoundDialog) dialog).viewHolder.tvDesc.getText().toString();
    }

    private static File licenceFile() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.rentevan.mfstab_minop/MFSTAB_MINOP/Database/device.lic");
    }

    private static void writeLicence(String text) throws Exception {
        // The directory does not exist on fresh storage, and Files.write then creates or
        // overwrites the file.
        licenceFile().getParentFile().mkdirs();
        Files.write(licenceFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
