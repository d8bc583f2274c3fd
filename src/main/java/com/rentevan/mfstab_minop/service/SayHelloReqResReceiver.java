/*
 * Sends a status request ("sh") to the server and applies the reply to the device's state.
 * onReceive checks connectivity and blocks overlapping requests with the SAYHELLORUNNING flag and
 * a minute-precision timestamp in SettingsPrefs. sendSayHello then posts the body from
 * buildSayHelloBody, with this object as both Volley listeners. onResponse maps the reply's ec and
 * cmd to device-status preferences, EventBus events, broadcasts, setting changes and the update
 * dialog, while onErrorResponse marks the device offline. Both callbacks clear the flag and
 * timestamp in a finally block, which is what lets the next broadcast send again.
 */
package com.rentevan.mfstab_minop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rentevan.mfstab_minop.AppDialogActivity;
import com.rentevan.mfstab_minop.MainActivity;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.NetworkUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.model.clsSayHelloRequest;
import com.rentevan.mfstab_minop.model.clsSayHelloResponse;
import com.rentevan.mfstab_minop.volley.JsonPostRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/******************************************************
 * A Broadcast Receiver that sends a Say Hello request to the server and applies the returned command
 ******************************************************/

public class SayHelloReqResReceiver extends BroadcastReceiver
        implements Response.ErrorListener, Response.Listener<JSONObject> {

    private DatabaseHelper dbHelper;
    private SharedPreferences prefs;
    private SettingsPrefs appPrefs;
    /**
     * Kept from onReceive because the callbacks and showAppDialog run later and need it for
     * preferences, broadcasts and starting activities.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // When offline, listeners get "offlineDevice", and no request is sent and no flag is
        // changed.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            EventBus.getDefault().post(new ValueHolder("offlineDevice"));
            AppLogger.writeErrorLog("Internet not available sayhello");
            return;
        }
            appPrefs = new SettingsPrefs(context);
            dbHelper = new DatabaseHelper(context);
            prefs = context.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);

            this.context = context;

            // A set flag means an earlier request is still marked as running
            if (prefs.getBoolean("SAYHELLORUNNING", false)) {
                // A set flag with a timestamp at least 3 minutes old (10:05 stored, 10:08 now)
                // means the earlier run is treated as stale and cleared; under 3 minutes this
                // broadcast is dropped.
                if (isRetryAllowed()){
                    prefs.edit().putBoolean("SAYHELLORUNNING", false).apply();
                    appPrefs.setSayhelloTime(null);
                }else{
                    AppLogger.writeErrorLog("Previous request sayhello service running");
                    return;
                }
            }
            // Written before sending so that broadcasts arriving while the request is outstanding
            // are rejected above.
            prefs.edit().putBoolean("SAYHELLORUNNING", true).apply();
            String updateTime = MediaUtils.getCurrentDateTimeMinutes();

            if (updateTime != null) {
                appPrefs.setSayhelloTime(updateTime);
            }
            sendSayHello();
    }
    private void sendSayHello() {

        new JsonPostRequest(context, "sh",
                buildSayHelloBody(), this, this);
    }

    private JSONObject buildSayHelloBody() {

        JSONObject say_hello_json_request = null;
        try {
            clsSayHelloRequest say_hello_request = new clsSayHelloRequest();
            say_hello_request.did = DeviceInfo.getDeviceId(context);
            // loc always carries DeviceLocation here, unlike the transaction upload, which checks
            // the GPS setting first.
            say_hello_request.loc = String.valueOf(DeviceLocation.latitude) + "," + String.valueOf(DeviceLocation.longitude);
            say_hello_request.sv = "1.2";
            // uc and tc are counts from the database, sent as strings.
            say_hello_request.uc = "" + dbHelper.getEmployeeCount();
            say_hello_request.tc = "" + dbHelper.getPendingTransactionCount();
            say_hello_request.av = "1.12";
            say_hello_request.dt = DeviceInfo.getCurrentDateTime();
            say_hello_request.rd = appPrefs.getDeviceRegisterStatus();
            say_hello_request.at = "1-N";
            try {
                // fpc is the sum of the left and right image counts, so 4 and 3 give "7"; if
                // either count throws, the field falls back to "0" and the rest of the body is
                // still built.
                say_hello_request.fpc = String.valueOf(dbHelper.getLeftIcsImageCount() + dbHelper.getRightIcsImageCount());
            }catch (Exception e) {
                say_hello_request.fpc = "0";

            }
            // Convert request to JSON string
            Gson gson = new Gson();
            String requestJson = gson.toJson(say_hello_request);
            AppLogger.writePunchLog("SayHello req:: " + requestJson);
            // Covert String to json object
            say_hello_json_request = new JSONObject(requestJson);
        } catch (Exception e) {
            // On failure the flag and timestamp are cleared here, and null is returned to
            // sendSayHello.
            AppLogger.writeErrorLog("getSayHelloJSONVolley.Error :: " + e.toString());
            prefs.edit().putBoolean("SAYHELLORUNNING", false).apply();
            appPrefs.setSayhelloTime(null);
        }

        return say_hello_json_request;
    }

    // The running flag counts as stale once the minute difference reaches 3
    private boolean isRetryAllowed() {
        try {
            String previousTime = appPrefs.getSayhelloTime();
            if (previousTime != null && previousTime.length() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Both times are reduced to minute precision with the same pattern. The absolute
                // difference makes a stored time three minutes in the future also count as stale,
                // and any parse error returns false.
                String formattedDate = dateFormat.format(Calendar.getInstance().getTime());
                Date presentDate = dateFormat.parse(formattedDate);
                Date oldDate = dateFormat.parse(previousTime);
                long diff = presentDate.getTime() - oldDate.getTime();
                long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
                if (Math.abs(diffMinutes) >= 3) {
                    return true;
                }

            }
        } catch (Exception e) {
            Log.e("Error date:", e.toString());
        }
        return false;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failed request marks the device offline through "offlineDevice" and DEVICE_STATUS_KEY;
        // the finally block clears the guard even if those writes throw.
        AppLogger.writeErrorLog("getSayHelloJSONVolley.1.onErrorResponse :: " + error.toString());
        try {
            EventBus.getDefault().post(new ValueHolder("offlineDevice"));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "OFF").apply();
        } catch (Exception e) {
            AppLogger.writeErrorLog("getSayHelloJSONVolley.2.onErrorResponse :: " + e.toString());
        } finally {
            prefs.edit().putBoolean("SAYHELLORUNNING", false).apply();
            appPrefs.setSayhelloTime(null);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // editor holds the last status write and is applied at the end; branches that return
            // early skip editor.apply(), but the finally block still runs.
            SharedPreferences.Editor editor;
            if (response != null) {
                AppLogger.writePunchLog("getSayHelloJSONVolley :Response :: " + response.toString());
                Gson gson = new Gson();
                clsSayHelloResponse sayHelloResponse = gson.fromJson(response.toString(), clsSayHelloResponse.class);
                if (sayHelloResponse.ec.equalsIgnoreCase("0")) {
                    EventBus.getDefault().post(new ValueHolder("onlineDevice"));
                    // With ec "0", the device is marked ON, Active and registered before cmd is
                    // looked at.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "ON").apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_ACTIVE_KEY, "Active").apply();

                    appPrefs.setDeviceRegisterStatus("1");
                    // Offer an optional update when a newer version is known
                    if (appPrefs.getLatestVersion() != null && !appPrefs.getLatestVersion().equals("")) {
                        int versionComparison = MediaUtils.compareVersions("1.12", appPrefs.getLatestVersion());
                        if (!"1.12".equals(appPrefs.getLatestVersion()) && !appPrefs.getLatestVersion().equals("0") && versionComparison == -1) {
                            if (appPrefs.getForceApp().equals("0")) {
                                if (appPrefs.getAppDialogDate() != null && !appPrefs.getAppDialogDate().equals("") && MediaUtils.isOlderThanOneDay(appPrefs.getAppDialogDate())) {
                                    showAppDialog(false);
                                }
                            }
                        }
                    }
                    // A null cmd ends here with the ON/Active values already applied.
                    if (sayHelloResponse.cmd == null) {
                        return;
                    }
                    // Every non-null cmd is stored through setDeviceDeactive before it is
                    // dispatched.
                    appPrefs.setDeviceDeactive(sayHelloResponse.cmd);
                    // cmd "1" posts onlineDevice and then deactiveDevice, writes status OFF, and
                    // leaves the "DeActive" value for editor.apply() at the end.
                    if (sayHelloResponse.cmd.equalsIgnoreCase("1")) {
                        EventBus.getDefault().post(new ValueHolder("onlineDevice"));
                        EventBus.getDefault().post(new ValueHolder("deactiveDevice"));
                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "OFF").apply();
                        editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(AppConfig.DEVICE_ACTIVE_KEY, "DeActive");
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("2")) {
                        // Commands "2" and "4" only send a broadcast, and "3" resets the server
                        // password to AppConfig.DEFAULT_PASSWORD; each returns without
                        // editor.apply().
                        context.sendBroadcast(new Intent("com.rentevan.download.LICENSE"));
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("3")) {
                        appPrefs.setServerPass(AppConfig.DEFAULT_PASSWORD);
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("4")) {
                        context.sendBroadcast(new Intent("com.rentevan.download.User"));
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("5")) {
                        // cmd "5" stores ifu and lav when they are non-empty, and adl together
                        // with lav. The dialog uses the same version test as above, applied to
                        // lav. An ifu of "1" forces the dialog; otherwise it is shown unless
                        // AppDialogDate is set and less than one day old, so an empty date shows
                        // it at once.
                        if (sayHelloResponse.ifu != null && !sayHelloResponse.ifu.equals("")) {
                            appPrefs.setForceApp(sayHelloResponse.ifu);
                        }
                        if (sayHelloResponse.lav != null && !sayHelloResponse.lav.equals("")) {
                            appPrefs.setLatestVersion(sayHelloResponse.lav);
                            appPrefs.setDownloadApplink(sayHelloResponse.adl);
                            int versionComparison = MediaUtils.compareVersions("1.12", sayHelloResponse.lav);
                            if (!"1.12".equals(sayHelloResponse.lav) && !sayHelloResponse.lav.equals("0") && versionComparison == -1) {
                                if ("1".equals(sayHelloResponse.ifu)) {
                                    showAppDialog(true);
                                } else {
                                    if (appPrefs.getAppDialogDate() != null && !appPrefs.getAppDialogDate().equals("") && !MediaUtils.isOlderThanOneDay(appPrefs.getAppDialogDate())) {
                                        return;
                                    }
                                    showAppDialog(false);
                                }
                            }
                        }
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("6")) {
                        if (sayHelloResponse.su != null && !sayHelloResponse.su.equals("")) {
                            if (sayHelloResponse.su.contains("http")) {
                                appPrefs.setServerAddress(sayHelloResponse.su);
                            } else {
                                appPrefs.setServerAddress("http://" + sayHelloResponse.su);
                            }
                        }
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("7")) {
                        // itrt and intt are stored only when non-empty; IteratorTime is what the
                        // transaction receiver parses as seconds for its follow-up delay.
                        if (sayHelloResponse.itrt != null && !sayHelloResponse.itrt.equals("")) {
                            appPrefs.setIteratorTime(sayHelloResponse.itrt);
                        }
                        if (sayHelloResponse.intt != null && !sayHelloResponse.intt.equals("")) {
                            appPrefs.setIntervalTime(sayHelloResponse.intt);
                        }
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("8")) {
                        // Commands "8" and "9" set the GPS setting that the transaction upload
                        // reads to decide whether to include location.
                        appPrefs.setGps("1");
                        return;
                    } else if (sayHelloResponse.cmd.equalsIgnoreCase("9")) {
                        appPrefs.setGps("0");
                        return;
                    } else {
                        // Any other cmd value, including "0", asks for the main activity if it has
                        // not started, then marks the device online, ON and Active.
                        if (!MainActivity.isActivityStarted) {
                            EventBus.getDefault().post(new ValueHolder("mainActivity"));
                        }
                        EventBus.getDefault().post(new ValueHolder("onlineDevice"));
                        EventBus.getDefault().post(new ValueHolder("activeDevice"));
                        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "ON").apply();
                        editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString(AppConfig.DEVICE_ACTIVE_KEY, "Active");
                    }
                } else if (sayHelloResponse.ec.equalsIgnoreCase("-5")) {
                    // An ec of "-5" resets the registration status to "0" and marks the device
                    // offline; DEVICE_ACTIVE_KEY is left unchanged.
                    appPrefs.setDeviceRegisterStatus("0");
                    EventBus.getDefault().post(new ValueHolder("offlineDevice"));
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "OFF");

                } else {
                    // Any other ec asks for the main activity and marks the device OFF.
                    EventBus.getDefault().post(new ValueHolder("mainActivity"));
                    editor = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "OFF");

                }
            } else {
                AppLogger.writeErrorLog("SayHelloJSONVolley .Error ::  Server Response is null or either invalid.");
                // A null reply writes "deActive" to DEVICE_ACTIVE_KEY at once and leaves status
                // OFF for editor.apply().
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_ACTIVE_KEY, "deActive").apply();
                editor = PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppConfig.DEVICE_STATUS_KEY, "OFF");
            }
            editor.apply();
        } catch (Exception e) {
            Log.e("Sayhello exception", e.toString());
            // Any exception posts "onlineDevice"; preferences keep whatever was already applied
            // before the throw.
            EventBus.getDefault().post(new ValueHolder("onlineDevice"));
            AppLogger.writeErrorLog("getSayHelloJSONVolley.1.onResponse :: " + e.toString());
        } finally {
            prefs.edit().putBoolean("SAYHELLORUNNING", false).apply();
            appPrefs.setSayhelloTime(null);
        }
    }
    /**
     * Starts AppDialogActivity unless it is already active. FLAG_ACTIVITY_NEW_TASK is required
     * because the context is not an Activity. isForceFully is true only from cmd "5" with ifu "1".
     */
    public void showAppDialog(boolean isForceFully) {
        if (!AppDialogActivity.isActive) {
            Intent intent = new Intent(context, AppDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isForceFully", isForceFully);
            context.startActivity(intent);
        }
    }
}
