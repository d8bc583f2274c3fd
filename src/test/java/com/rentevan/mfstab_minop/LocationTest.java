/*
 * Tests the DeviceLocation service and the location-off prompt. The application starts the service
 * at launch. Here the service is built from that started intent and fed simulated fixes. Its
 * static latitude, longitude and address are read back, then sent to a local device server by the
 * hello broadcast. A shadow Geocoder returns a fixed address so the address text is predictable,
 * and every static the tests touch is reset afterwards.
 */
package com.rentevan.mfstab_minop;

import static com.rentevan.mfstab_minop.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.dialog.ErrorDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.service.DeviceLocation;
import com.rentevan.mfstab_minop.service.SayHelloReqResReceiver;

import devserver.DeviceServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job 20 (DeviceLocation, started by AppController) and job 23 (location settings prompt). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.TwoLineGeocoder.class)
public class LocationTest {

    /** Geocoder answering every lookup with one two-line address. */
    @Implements(Geocoder.class)
    public static class TwoLineGeocoder {
        /**
         * Replaces Geocoder.getFromLocation for every test in this class. The first line already
         * ends in a comma and a space, so the expected text later is the two lines joined
         * directly.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "12 MG Road, ");
            address.setAddressLine(1, "Pune");
            return Collections.singletonList(address);
        }
    }

    @After
    public void reset() {
        DeviceLocation.latitude = 0;
        DeviceLocation.longitude = 0;
        DeviceLocation.address = "";
        DeviceLocation.altitude = 0;
        LicenseManager.engine = null;
        MainActivity.isActivityStarted = false;
    }

    @Test
    public void locationFixUpdatesCoordinatesAndAddressThatSayHelloSends() {
        // The first started service on the application is the one AppController started at launch.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(DeviceLocation.class.getName(), started.getComponent().getClassName());
        // Permissions are granted before create, so the service has location access from its first
        // call.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        ServiceController<DeviceLocation> service = Robolectric.buildService(DeviceLocation.class, started).create().startCommand(0, 1);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 18.52, 73.85));
        // Idling the main looper delivers the fix before the statics are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18.52, DeviceLocation.latitude, 0);
        assertEquals(73.85, DeviceLocation.longitude, 0);
        assertEquals("12 MG Road, Pune", DeviceLocation.address);

        TestSupport.giveDeviceId();
        // The hello request must carry the location as "latitude,longitude", here 18.52,73.85.
        DeviceServer server = TestSupport.startServer();
        try {
            app().sendBroadcast(new Intent(app(), SayHelloReqResReceiver.class));
            // The test waits until the server has recorded a hello for this device id.
            assertTrue(TestSupport.idleUntil(() -> server.lastHello(TestSupport.DEVICE_ID) != null));
            assertEquals("18.52,73.85", server.lastHello(TestSupport.DEVICE_ID).get("loc"));
        } finally {
            // The server is stopped even when an assertion above fails.
            server.stop();
        }

        // The network listener writes the same fields; once the service stops no fix is taken.
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 19.07, 72.87));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19.07, DeviceLocation.latitude, 0);
        // After destroy, the service's listeners no longer update the statics, so the GPS fix
        // below leaves 19.07 in place.
        service.destroy();
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 28.61, 77.2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(19.07, DeviceLocation.latitude, 0);
    }

    @Test
    public void locationOffDialogOkRunsThePlayServicesSettingsCheck() {
        // GPS mode is on but the GPS provider is disabled, so tapping the finger opens the
        // location-enable error instead of the licence check.
        SettingsPrefs prefs = new SettingsPrefs(app());
        prefs.setFirstTime(false);
        prefs.setGps("1");
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        main.imgFinger.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.locationEnable), dialog.viewHolder.tvError.getText().toString());
        dialog.viewHolder.btnOk_error.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No Play services app here: the check is sent, its callback never comes, nothing opens.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.pause().stop().destroy();
    }

    /**
     * Builds a fix for one provider stamped with the current time, so each simulated location
     * carries a fresh timestamp.
     */
    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
