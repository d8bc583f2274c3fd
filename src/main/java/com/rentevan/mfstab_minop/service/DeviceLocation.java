/*
 * Background service that tracks the device position from the GPS and network providers and
 * publishes the latest fix through static fields that any code can read. onCreate registers one
 * listener per provider. On each new fix a listener copies latitude, longitude and altitude into
 * the statics and reverse-geocodes them into a single address string. Both providers write the
 * same statics, so the values come from whichever provider reported last. onDestroy unregisters
 * the listeners.
 */
package com.rentevan.mfstab_minop.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class DeviceLocation extends Service {
    /**
     * These are shared across the process and overwritten on every fix. They hold 0, and address
     * holds the empty string, until the first update arrives.
     */
    public static double latitude;
    public static double longitude;
    public static String address = "";
    public static double altitude;
    ProviderListener[] listeners;
    private LocationManager locationManager;

    public DeviceLocation() {
        locationManager = null;
        // Index 0 listens to GPS and index 1 to the network provider; onCreate relies on this
        // order when registering each provider.
        listeners = (new ProviderListener[]{new ProviderListener(LocationManager.GPS_PROVIDER), new ProviderListener(LocationManager.NETWORK_PROVIDER)});
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initLocationManager();
        try {
            // Requests a fix at most every 30,000 ms and only after 5 m of movement. A missing
            // permission or an absent provider is logged and skipped, so the other provider is
            // still registered below.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 5, listeners[1]);
        } catch (SecurityException ex) {
            Log.i("MyLocationService", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("MyLocationService", "network provider does not exist, " + ex.getMessage());
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 5, listeners[0]);
        } catch (SecurityException ex) {
            Log.i("MyLocationService", "fail to request location update, ignore", ex);
        } catch (IllegalArgumentException ex) {
            Log.d("MyLocationService", "gps provider does not exist " + ex.getMessage());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationManager is still null if onCreate never ran. Each removal has its own try, so
        // one failure does not leave the other listener registered.
        if (locationManager != null) {
            for (int i = 0; i < listeners.length; i++) {
                try {
                    locationManager.removeUpdates(listeners[i]);
                } catch (Exception ex) {
                    Log.i("MyLocationService", "fail to remove location listners, ignore", ex);
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With START_NOT_STICKY the system does not recreate the service after killing it; it runs
        // again only when startService is called.
        return Service.START_NOT_STICKY;
    }
    private String reverseGeocode(double lat, double lon) {
        String strAdd = "";
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for one result and joins its address lines with no separator, e.g. "1 Main St"
            // and "Springfield" give "1 Main StSpringfield". Any exception from the lookup or from
            // reading the first result is printed, and the empty string is returned.
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if (addresses != null) {
                Address returnedAddress = addresses.get(0);
                StringBuilder strReturnedAddress = new StringBuilder("");
                for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {
                    strReturnedAddress.append(returnedAddress.getAddressLine(i));

                }
                strAdd = strReturnedAddress.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strAdd;
    }

    private void initLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private class ProviderListener implements LocationListener {
        /**
         * Holds a copy of this provider's latest fix. It starts as an empty Location tagged with
         * the provider name.
         */
        Location location;

        public ProviderListener(String provider) {
            location = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location newLoc) {
            latitude = newLoc.getLatitude();
            longitude = newLoc.getLongitude();
            address = reverseGeocode(latitude, longitude);

            altitude = newLoc.getAltitude();
            location.set(newLoc);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }
}
