/*
 * Keeps three repeating alarms that broadcast to the say-hello, save-device-users and
 * save-transaction receivers, all at the interval in seconds read from SettingsPrefs. On each
 * start it clears the SERVICESTATUS preferences, which resets busy flags such as LICENSE_REQ_RES
 * and UPLOAD_USERS. onDestroy cancels the alarms and clears the preferences again.
 */
package com.rentevan.mfstab_minop.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.SettingsPrefs;

@SuppressLint("Registered")
public class MasterService extends Service {

    /**
     * Set in onStartCommand and used by onDestroy to cancel the alarms.
     */
    private AlarmManager alarmManager;
    /**
     * The PendingIntents are kept so onDestroy can cancel the same alarms it scheduled. They are
     * set to null once cancelled.
     */
    private PendingIntent saveDeviceIntent, sayHelloIntent;
    private PendingIntent saveTransactionIntent;
    private SettingsPrefs appPrefs;
    private Context context;
    private SharedPreferences preferences;

    public MasterService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            super.onCreate();
            context = this;
            // Sets the static AppConfig.registered flag when the service is created.
            AppConfig.registered = true;
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        Log.e("onDestroy()", "onDestroy()sdcx");
        if (sayHelloIntent != null) {
            alarmManager.cancel(sayHelloIntent);
            sayHelloIntent = null;
        }
        if (saveDeviceIntent != null) {
            alarmManager.cancel(saveDeviceIntent);
            saveDeviceIntent = null;
        }
        if (saveTransactionIntent != null) {
            alarmManager.cancel(saveTransactionIntent);
            saveTransactionIntent = null;
        }
        // Clears all SERVICESTATUS flags so that no receiver stays marked as busy after the
        // service stops.
        preferences.edit().clear().apply();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            Log.e("onStartCommand()", "onStartCommand()sdcx");
            appPrefs = new SettingsPrefs(this);
            alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            preferences = getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);
            // Clearing on start drops busy flags that a killed process may have left set, so the
            // receivers can run again.
            preferences.edit().clear().apply();
            /**Periodic say-hello request.*/
            Log.e("sessionManager.", appPrefs.getIntervalTime());
            Intent sayHelloIntent = new Intent(this, SayHelloReqResReceiver.class);
            this.sayHelloIntent = PendingIntent.getBroadcast(this, 0, sayHelloIntent, 0);
            // The interval string is in seconds, so "30" gives 30000 ms. The first broadcast fires
            // at once. If the string is not numeric, parseInt throws, the empty catch swallows it,
            // and this alarm and the ones after it are not scheduled.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), Integer.parseInt(appPrefs.getIntervalTime()) * 1000, this.sayHelloIntent);

            /**Periodic upload of pending users from the database.*/
            Intent saveDeviceIntent = new Intent(this, SaveDeviceUsersReqResReceiver.class);
            // isFromDB makes the receiver load the next pending employee from the database instead
            // of using its static current user.
            saveDeviceIntent.putExtra("isFromDB", true);
            this.saveDeviceIntent = PendingIntent.getBroadcast(this, 0, saveDeviceIntent, 0);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), Integer.parseInt(appPrefs.getIntervalTime()) * 1000, this.saveDeviceIntent);

            /**Periodic upload of transactions.*/
            Intent saveTransactionIntent = new Intent(this, SaveTransactionUsersReqResReceiver.class);
            this.saveTransactionIntent = PendingIntent.getBroadcast(this, 0, saveTransactionIntent, 0);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), Integer.parseInt(appPrefs.getIntervalTime()) * 1000, this.saveTransactionIntent);

        } catch (Exception e) {
        }
        // Tells the system not to recreate the service after it is killed unless it is started
        // again.
        return START_NOT_STICKY;
    }
}
