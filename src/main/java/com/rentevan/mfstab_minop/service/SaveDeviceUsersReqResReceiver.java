/*
 * Uploads one user's details, templates and images to "upldusr", one user at a time. The static
 * currentUser holds the user being sent. The UPLOAD_USERS flag and a start time kept in
 * SettingsPrefs mark an upload as running, and the mark counts as stale after three minutes. When
 * a broadcast carries isFromDB, each successful upload marks the row as uploaded, notifies
 * UserListActivity, loads the next pending employee and posts retryRunnable after the iterator
 * delay, so uploads chain until none remain.
 */
package com.rentevan.mfstab_minop.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rentevan.mfstab_minop.UserListActivity;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.NetworkUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.volley.JsonPostRequest;
import com.rentevan.mfstab_minop.model.RegisterDataModel;
import com.rentevan.mfstab_minop.model.clsUploadUserReq;
import com.rentevan.mfstab_minop.model.commanRes;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**Uploads registered users to the server.*/
public class SaveDeviceUsersReqResReceiver extends BroadcastReceiver implements Response.ErrorListener, Response.Listener<JSONObject> {
    private Context context;
    private SettingsPrefs appPrefs;
    /**
     * It is static, so its value outlives the receiver instance. A broadcast without isFromDB
     * uploads whatever it already holds.
     */
    public static RegisterDataModel currentUser = new RegisterDataModel();
    /**
     * Only when this is true does a successful upload go on to the next pending employee.
     */
    private boolean isFromDb = false;
    private DatabaseHelper dbHelper;
    private SharedPreferences preferences;
    /**
     * Holds the pending retryRunnable post. Every path removes it and sets it to null before
     * starting or scheduling more, so at most one post is waiting.
     */
    private Handler handler;

    /**
     * Marks the upload as running, stamps its start time, drops any pending retry and sends the
     * request. If building or sending throws, the flag and time are cleared.
     */
    private void uploadUsers() {
        try {
            preferences.edit().putBoolean("UPLOAD_USERS", true).apply();
            appPrefs.setSaveUserTime(MediaUtils.getCurrentDateTimeMinutes());
            try {
                if (handler != null) {
                    handler.removeCallbacks(retryRunnable);
                    handler = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            new JsonPostRequest(context, "upldusr", buildUploadRequest(), this, this);
        } catch (Exception ex) {
            preferences.edit().putBoolean("UPLOAD_USERS", false).apply();
            appPrefs.setSaveUserTime(null);
        }
    }

    /**
     * Maps currentUser's fields onto the request. Each byte array is Base64-encoded, and a null
     * array is sent as "". The location joins latitude and longitude with a comma, so 12.5 and
     * 77.25 give "12.5,77.25". On an exception the method logs, clears the flag and returns null.
     */
    private JSONObject buildUploadRequest() {
        JSONObject jsonObject = null;
        try {
            clsUploadUserReq req = new clsUploadUserReq();
            req.pid = currentUser.empId;
            req.en = currentUser.empName;
            req.cn = "0";
            req.did = DeviceInfo.getDeviceId(context);
            req.loc = DeviceLocation.latitude + "," + DeviceLocation.longitude;
            req.eml = currentUser.Email;
            req.sv = "1.2";
            req.ics1 = currentUser.image_name_left_ics != null ? Base64.encodeToString(currentUser.image_name_left_ics, Base64.DEFAULT) : "";
            req.ics2 = currentUser.image_name_right_ics != null ? Base64.encodeToString(currentUser.image_name_right_ics, Base64.DEFAULT) : "";
            req.pt = currentUser.image_user != null ? Base64.encodeToString(currentUser.image_user, Base64.DEFAULT) : "";
            req.iso1 = currentUser.image_name_left != null ? Base64.encodeToString(currentUser.image_name_left, Base64.DEFAULT) : "";
            req.iso2 = currentUser.image_name_right != null ? Base64.encodeToString(currentUser.image_name_right, Base64.DEFAULT) : "";

            Gson gson = new Gson();

            String jsonString = gson.toJson(req);
            jsonObject = new JSONObject(jsonString);

        } catch (Exception e) {
            AppLogger.writeErrorLog("SaveDeviceUser .Error :: " + e.toString());
            preferences.edit().putBoolean("UPLOAD_USERS", false).apply();
        }
        return jsonObject;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            AppLogger.writeErrorLog("saveDeviceUserJSONVolley.2.onErrorResponse :: " + error.toString());
        } catch (Exception e) {
            AppLogger.writeErrorLog("saveDeviceUserJSONVolley.2.onErrorResponse :: " + error.toString());
        } finally {
            // Any network or server error clears the running state and cancels a queued retry, so
            // the chain stops until the next alarm.
            preferences.edit().putBoolean("UPLOAD_USERS", false).apply();
            appPrefs.setSaveUserTime(null);
            try {
                if (handler != null) {
                    handler.removeCallbacks(retryRunnable);
                    handler = null;
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            if (response != null) {
                AppLogger.writePunchLog("[saveDeviceUserJSONVolley]  :Response :: " + response.toString());
                Gson gson = new Gson();
                commanRes gsonResponse = gson.fromJson(response.toString(), commanRes.class);
                // An ec of "0", in any letter case, counts as success. Any other code cancels the
                // pending retry in the else branch.
                if (gsonResponse.ec.equalsIgnoreCase("0")) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("isUpload", "1");
                    // The row is matched by empId, not by the primary id.
                    db.update("emp_details", cv, "empId=?", new String[]{currentUser.empId});
                    db.close();
                    if (UserListActivity.uiHandler != null) {
                        Message message = Message.obtain();
                        // Message code 200 carries the uploaded user to the list screen's handler.
                        message.what = 200;
                        message.obj = currentUser;
                        UserListActivity.uiHandler.sendMessage(message);
                    }
                    if (isFromDb) {
                        // Schedule the upload of the next pending user.
                        currentUser = new RegisterDataModel();
                        // A null result means no employees are pending, so nothing is scheduled
                        // and the chain ends.
                        currentUser = dbHelper.getFirstPendingEmployee();
                        try {
                            if (handler != null) {
                                handler.removeCallbacks(retryRunnable);
                                handler = null;
                            }
                        } catch (Exception e) {
                        }
                        if (currentUser != null) {
                            handler = new Handler();
                            // The iterator time is in seconds, so "5" delays the next upload by
                            // 5000 ms.
                            handler.postDelayed(retryRunnable, Integer.parseInt(appPrefs.getIteratorTime())*1000);
                        }
                    }
                } else {
                    try {
                        if (handler != null) {
                            handler.removeCallbacks(retryRunnable);
                            handler = null;
                        }
                    } catch (Exception e) {

                    }
                }
            } else {
                AppLogger.writeErrorLog("SaveDeviceUser .Error ::  Server Response is null or either invalid.");
            }
        } catch (Exception e) {
            AppLogger.writeErrorLog("SaveDeviceUser .Exception :: " + e.toString());
            appPrefs.setSaveUserTime(null);
        } finally {
            // The flag and time are cleared even after a retry is scheduled. When the retry runs,
            // uploadUsers sets them again.
            preferences.edit().putBoolean("UPLOAD_USERS", false).apply();
            appPrefs.setSaveUserTime(null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        appPrefs = new SettingsPrefs(context);
        preferences = context.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);

        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLogger.writeErrorLog("Internet not available saveDeviceUser");
            return;
        }

        // A set flag blocks this broadcast unless isUploadDue finds the upload stale, in which
        // case the state is reset and the upload goes ahead.
        if (preferences.getBoolean("UPLOAD_USERS", false)) {
            if (isUploadDue()){
                preferences.edit().putBoolean("UPLOAD_USERS", false).apply();
                appPrefs.setSaveUserTime(null);
            } else {
                AppLogger.writeErrorLog("Previous request sayhello service running");
                return;
            }
        }

        // Without the extra this defaults to false, so the static currentUser is reused.
        isFromDb = intent.getBooleanExtra("isFromDB", false);

        if (isFromDb) {
            currentUser = new RegisterDataModel();
            currentUser = dbHelper.getFirstPendingEmployee();
        }

        preferences.edit().putBoolean("UPLOAD_USERS", true).apply();
        String giventime=MediaUtils.getCurrentDateTimeMinutes();
        if(giventime!=null){

            appPrefs.setSaveUserTime(giventime);
        }
        // With no user to send, the flag is cleared at once and no request is made.
        if (currentUser != null) {
            uploadUsers();
        } else {
            preferences.edit().putBoolean("UPLOAD_USERS", false).apply();
        }
    }

    /**
     * Retries upload the current value of currentUser, which onResponse has just replaced with the
     * next pending employee.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            uploadUsers();
        }
    };

    // Treats a running upload as stale once at least three minutes have passed since it started.
    private boolean isUploadDue(){
        try {
            // With no stored time, or if parsing throws, the method returns false and the running
            // flag stays in force. Math.abs makes a stored time in the future count as well.
            String lastTime=appPrefs.getSaveUserTime();
            if (lastTime != null && lastTime.length() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // Formatting and then parsing truncates the current time to whole minutes,
                // matching the stored value. For example, a start of 10:00 and a current time
                // of 10:03 give 3 minutes, so the upload is due. A current time of 10:02 gives
                // 2 minutes, so it is not.
                Date current = format.parse(format.format(Calendar.getInstance().getTime()));
                Date requested = format.parse(lastTime);
                long duration = current.getTime() - requested.getTime();
                if (Math.abs(duration / (60 * 1000)) >= 3) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        catch (Exception e){
            Log.e("Error date:",e.toString());
        }
        return false;
    }
}
