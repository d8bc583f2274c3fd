/*
 * Reads device and network details: the current time as text, the Wi-Fi SSID, the telephony device
 * ID, the MAC address of a named interface and the GPS provider state. It also prompts the user to
 * turn location on. Each reader is an independent static call. enableLocationSettings checks
 * location settings asynchronously through Google Play services, then shows a resolution dialog or
 * the system location settings screen.
 */
package com.rentevan.mfstab_minop.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationServices;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DeviceInfo {
    public static String getCurrentDateTime(){
        // Uses the default time zone and locale, so the text is local time such as "yyyy-MM-dd
        // HH:mm:ss".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }
    public static String getWifiSsid(Activity activity) {
        String ssid = "";
        try {
            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // An unknown network yields an empty string. Any exception, such as a null
                // connection info, also returns an empty string.
                if (!wifiInfo.getSSID().equalsIgnoreCase("<unknown ssid>")) {
                    ssid = wifiInfo.getSSID();
                }
            }
            return ssid;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // The permission check runs before the manager check. Without READ_PHONE_STATE the result
        // is null; if the permission is granted but there is no telephony service, it is an empty
        // string.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }if (telephonyManager != null) {
            return telephonyManager.getDeviceId();
        }
        return "";
    }

    /**
     * Example: interface bytes {0x0A, 0x1B} produce "a:1b", because hex digits are lowercase and
     * not zero-padded. A matching interface without a hardware address returns an empty string.
     */
    public static String getMacAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.getName().equalsIgnoreCase(interfaceName)) {
                    byte[] mac = intf.getHardwareAddress();
                    if (mac == null) {
                        return "";
                    }
                    StringBuilder buf = new StringBuilder();
                    for (byte aMac : mac) {
                        // Masking with 0xFF stops sign extension: byte -1 becomes "ff" rather than
                        // "ffffffff".
                        buf.append(Integer.toHexString(aMac & 0xFF) + ":");
                    }
                    if (buf.length() > 0) {
                        // Removes the trailing colon left by the loop.
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString();
                }
            }
        } catch (Exception ignored) {
        }
        // Returned when no interface matches the name or enumeration throws.
        return "02:00:00:00:00:00";
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns false when the location service is unavailable.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }



    public static void enableLocationSettings(final Context context) {
            // Below Lollipop the check is skipped and the system location settings screen opens
            // directly.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API).build();
                mGoogleApiClient.connect();
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setInterval(3000L);
                locationRequest.setFastestInterval(3000L);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
                builder.setAlwaysShow(true);

                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult locationSettingsResult) {
                        Status status = locationSettingsResult.getStatus();
                        if (status != null) {
                            // SUCCESS needs no action. Status codes with no case here also do
                            // nothing.
                            switch (status.getStatusCode()) {
                                case LocationSettingsStatusCodes.SUCCESS:
                                    break;
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        if (status != null) {
                                            // Shows the resolution dialog; the result goes to the
                                            // Activity's onActivityResult with request code 1. If
                                            // the context is not an Activity, the cast throws and
                                            // the catch below ignores it.
                                            status.startResolutionForResult((Activity) context, 1);
                                        } else {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        //ignore
                                    }
                                    break;
                            }
                        } else {
                            // Without a status, falls back to the system settings screen. The
                            // NEW_TASK flag lets this start from a non-Activity context.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
            }else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
    }
}
