/*
 * Holds process-wide static flags and registration data, and builds the device API base URL from
 * the server address and port stored through SettingsPrefs. setServiceStatus writes booleans to a
 * separate private preference file.
 */
package com.rentevan.mfstab_minop.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentevan.mfstab_minop.model.RegisterDataModel;

public class AppConfig {

    private SharedPreferences prefs;

    public static boolean serviceEnabled = true;
    public static boolean registered = false;
    public static RegisterDataModel registerData;

    public static String getServerUrl(Context context) {
        String serverURL="";
        try {
            SettingsPrefs pref = new SettingsPrefs(context);
            if(pref.getServerAddress()!=null && !pref.getServerAddress().equals("")){
                if(!pref.getServerPort().equals("")) {
                    serverURL = pref.getServerAddress() +":"+ pref.getServerPort() + "";
                }else {
                    serverURL = pref.getServerAddress() + "";
                }
            }
            serverURL = serverURL+"/api/dvc/";

        }catch (Exception e){
            AppLogger.writeErrorLog("MFSTABURL.Error: "+e.toString());
        }
        return serverURL;
    }

    public static String DEFAULT_PASSWORD = "123456";

    public static String DEVICE_STATUS_KEY = "DEVICE_STATUS";
    public static String DEVICE_ACTIVE_KEY = "DEVICE_ACTIVE";

    public void setServiceStatus(Context context, String key, boolean status) {
        // Uses the "SERVICESTATUS" file, not SettingsPrefs, and apply() writes asynchronously.
        prefs = context.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, status).apply();
    }

}
