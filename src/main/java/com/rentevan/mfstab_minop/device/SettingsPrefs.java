/*
 * Wraps the private "Setting_Pref" preference file with a getter and setter per key: server
 * connection details, timing intervals, app update data, device status flags and last-run times.
 * Getters pass values through cleanValue, so callers get trimmed text with null-like entries
 * turned into empty strings. Setters write synchronously with commit. Most values are stored as
 * strings, including numbers and flags.
 */
package com.rentevan.mfstab_minop.device;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    Context context;
    /**
     * Each setter replaces this field with a fresh editor, so it holds no state between calls.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    int mode = Context.MODE_PRIVATE;



    public SettingsPrefs(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences("Setting_Pref", mode);
    }

    /**
     * Example: null, "NULL" and "<NULL>" all become "" (the comparison is case-insensitive), and "
     * 8080 " becomes "8080". The result is never null.
     */
    public static String cleanValue(String value) {
        if (value==null || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("<null>"))
            value = "";
        return value.trim();
    }

    public String getGps() {
        // Defaults to "0" when the key was never written.
        return cleanValue(prefs.getString("getGps", "0"));
    }

    public void setGps(String gps) {
        editor = prefs.edit();
        editor.putString("getGps", gps);
        // commit() blocks until the value is written, so a read right after the call sees the new
        // value.
        editor.commit();
    }

    public void setFirstTime(boolean isFirstTime) {
        editor = prefs.edit();
        editor.putBoolean("firstTime", isFirstTime);
        editor.commit();
    }

    public String getServerAddress() {
        // A built-in address is returned until one is stored. AppConfig.getServerUrl builds the
        // API URL from it.
        return cleanValue(prefs.getString("mfstab_server_address", "http://service.example"));
    }
    public String getServerPort() {
        // The empty default makes AppConfig.getServerUrl leave the port out of the URL.
        return cleanValue(prefs.getString("mfstab_server_port", ""));
    }

    public void setServerAddress(String serverAddress) {
        editor = prefs.edit();
        editor.putString("mfstab_server_address", serverAddress);
        editor.commit();
    }

    public String getServerPass() {
        // Falls back to AppConfig.DEFAULT_PASSWORD when no password is stored.
        return cleanValue(prefs.getString("mfstab_server_pass", AppConfig.DEFAULT_PASSWORD));
    }

    public void setServerPort(String serverPort) {
        editor = prefs.edit();
        editor.putString("mfstab_server_port", serverPort);
        editor.commit();
    }

    public void setServerPass(String serverPass) {
        editor = prefs.edit();
        editor.putString("mfstab_server_pass", serverPass);
        editor.commit();
    }

    public boolean isFirstTime() {
        // Stays true until setFirstTime(false) is called.
        return prefs.getBoolean("firstTime", true);
    }
    public String getIntervalTime() {
        // Stored as text, with "60" as the default; callers must parse it.
        return cleanValue(prefs.getString("interval_time", "60"));
    }

    public void setIntervalTime(String interval_time) {
        editor = prefs.edit();
        editor.putString("interval_time", interval_time);
        editor.commit();
    }

    public String getIteratorTime() {
        // Stored as text, with "10" as the default; callers must parse it.
        return cleanValue(prefs.getString("iterator_time", "10"));
    }

    public void setIteratorTime(String iteratorTime) {
        editor = prefs.edit();
        editor.putString("iterator_time", iteratorTime);
        editor.commit();
    }

    public String getForceApp() {
        return cleanValue(prefs.getString("force_app", "0"));
    }

    public void setForceApp(String forceApp) {
        editor = prefs.edit();
        editor.putString("force_app", forceApp);
        editor.commit();
    }

    public String getAppDialogDate() {
        return cleanValue(prefs.getString("app_dialog_date", ""));
    }

    public void setAppDialogDate(String appDialogDate) {
        editor = prefs.edit();
        editor.putString("app_dialog_date", appDialogDate);
        editor.commit();
    }

    public String getDownloadApplink() {
        return cleanValue(prefs.getString("download_applink", ""));
    }

    public void setDownloadApplink(String downloadAppLink) {
        editor = prefs.edit();
        editor.putString("download_applink", downloadAppLink);
        editor.commit();
    }

    public String getDeviceDeactive() {
        // Defaults to "0" until a status is written.
        return cleanValue(prefs.getString("device_deactive", "0"));
    }

    public void setDeviceDeactive(String deviceDeactive) {
        editor = prefs.edit();
        editor.putString("device_deactive", deviceDeactive);
        editor.commit();
    }

    public String getDeviceRegisterStatus() {
        // Defaults to "0" until a registration status is written.
        return cleanValue(prefs.getString("device_register_status", "0"));
    }

    public void setDeviceRegisterStatus(String registerStatus) {
        editor = prefs.edit();
        editor.putString("device_register_status", registerStatus);
        editor.commit();
    }

    public String getLatestVersion() {
        return cleanValue(prefs.getString("latest_version", ""));
    }

    public void setLatestVersion(String latestVersion) {
        editor = prefs.edit();
        editor.putString("latest_version", latestVersion);
        editor.commit();
    }



    public String getSayhelloTime() {
        // These time keys default to an empty string until first written.
        return cleanValue(prefs.getString("sayhello_time", ""));
    }

    public void setSayhelloTime(String sayhelloTime) {
        editor = prefs.edit();
        editor.putString("sayhello_time", sayhelloTime);
        editor.commit();
    }
    public String getDownloadTime() {
        return cleanValue(prefs.getString("download_time", ""));
    }

    public void setDownloadTime(String downloadTime) {
        editor = prefs.edit();
        editor.putString("download_time", downloadTime);
        editor.commit();
    }
    public String getTransactionTime() {
        return cleanValue(prefs.getString("transaction_time", ""));
    }

    public void setTransactionTime(String transactionTime) {
        editor = prefs.edit();
        editor.putString("transaction_time", transactionTime);
        editor.commit();
    }
    public String getSaveUserTime() {
        return cleanValue(prefs.getString("saveUser_time", ""));
    }

    public void setSaveUserTime(String saveUserTime) {
        editor = prefs.edit();
        editor.putString("saveUser_time", saveUserTime);
        editor.commit();
    }


}
