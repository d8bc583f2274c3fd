/*
 * Runs when the receiver gets a broadcast. It starts the location and master services and opens
 * the splash screen in a fresh task, then sets five service status keys to false and clears four
 * stored run times. The two phases sit in separate try blocks, so a failure while launching
 * components does not stop the reset.
 */
package com.rentevan.mfstab_minop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentevan.mfstab_minop.SplashActivity;
import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.SettingsPrefs;

public class AutoAppStart extends BroadcastReceiver {
    private String currentKey;
    private SettingsPrefs appPrefs;
    private AppConfig statusHelper;
    private String downloadKey;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.writePunchLog("AutoAppStart :: AutoAppStart");
        // Created before the first try block because the reset phase below needs it even when
        // launching fails.
        appPrefs = new SettingsPrefs(context);
        try {
            context.startService(new Intent(context, DeviceLocation.class));
            context.startService(new Intent(context, MasterService.class));
            Intent splashIntent = new Intent(context, SplashActivity.class);
            // A receiver has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed to
            // start an activity from this context. CLEAR_TASK with it replaces any existing task,
            // and NO_HISTORY keeps the splash screen out of the back stack.
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(splashIntent);
        } catch (Exception ignored) {
        }
        try {
            statusHelper = new AppConfig();

            currentKey = "SAYHELLORUNNING";
            statusHelper.setServiceStatus(context, currentKey, false);

            currentKey = "TRANSACTION_USERS";
            statusHelper.setServiceStatus(context, currentKey, false);

            currentKey = "UPLOAD_USERS";
            statusHelper.setServiceStatus(context, currentKey, false);

            currentKey = "LICENSE_REQ_RES";
            statusHelper.setServiceStatus(context, currentKey, false);

            downloadKey = "DOWNLOAD_USERS";
            statusHelper.setServiceStatus(context, downloadKey, false);

            appPrefs.setTransactionTime(null);

            appPrefs.setSaveUserTime(null);

            appPrefs.setDownloadTime(null);

            appPrefs.setSayhelloTime(null);
        } catch (Exception ignored) {
        }
    }
}
