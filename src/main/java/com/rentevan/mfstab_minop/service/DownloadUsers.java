/*
 * On a broadcast it checks the network and a shared DOWNLOAD_USERS busy flag in the SERVICESTATUS
 * preferences, then posts a getusr request with the device id and an id string. The response is
 * written user by user into emp_details inside one transaction. When LicenseManager.engine is
 * loaded, ICS templates are also registered with it. After a non-empty batch a Handler schedules
 * the next request after the configured interval. Batches keep coming until the server returns an
 * empty list or an error code, or the request fails. Every outcome ends by clearing the busy flag
 * and its stored start time.
 */
package com.rentevan.mfstab_minop.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.NetworkUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.model.RegisterDataModel;
import com.rentevan.mfstab_minop.model.User;
import com.rentevan.mfstab_minop.model.clsDownloadRes;
import com.rentevan.mfstab_minop.model.clsDownloadUserReq;
import com.rentevan.mfstab_minop.volley.JsonPostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DownloadUsers extends BroadcastReceiver implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Holds ids from the latest batch only. It is replaced with a new list at the start of each
     * response and each failure, then filled as users are stored.
     */
    List<String> pidList;
    /**
     * Id of the last user stored. It starts as "0" and is what onReceive sends, while scheduled
     * follow-ups send the joined pidList instead.
     */
    private String lastPid;
    private Context context;
    private SharedPreferences prefs;
    private SettingsPrefs appPrefs;
    /**
     * Recomputed for each user from whether LicenseManager.engine and its garnetor are loaded.
     */
    private boolean engineReady;
    private String pendingUserId;
    /**
     * Non-null only while a follow-up request is scheduled. Every path that stops polling removes
     * the callback and sets this to null.
     */
    private Handler handler;
    private Runnable requestRunnable;

    public DownloadUsers() {
        pendingUserId = "";
        engineReady = false;
        lastPid = "0";
        pidList = new ArrayList<>();
        // Runs as the scheduled follow-up. The ids are comma-joined, e.g. ["12","15"] gives
        // "12,15", and an empty list sends "0".
        requestRunnable = new Runnable() {
            @Override
            public void run() {
                String queryParam = "0";
                if (pidList != null && pidList.size() > 0) {
                    queryParam = TextUtils.join(",", pidList);
                }
                requestUsers(queryParam);
            }
        };
    }

    /**
     * Sets the flag and its start time before sending, and this object receives both callbacks,
     * which clear them again. A failure while building or sending clears the flag here.
     */
    private void requestUsers(String paramPidList) {
        try {
            // Marking the flag busy here matters for scheduled follow-ups, which do not pass
            // through onReceive.
            prefs.edit().putBoolean("DOWNLOAD_USERS", true).apply();
            appPrefs.setDownloadTime(DeviceInfo.getCurrentDateTime());
            new JsonPostRequest(context, "getusr", buildRequestJson(paramPidList), this, this);
        } catch (Exception e) {
            AppLogger.writeErrorLog("downloadUserReq.Error :: " + e.toString());
            prefs.edit().putBoolean("DOWNLOAD_USERS", false).apply();
        }
    }

    /**
     * True only when a start time is stored and at least 3 minutes have elapsed. A missing time or
     * a parse failure gives false.
     */
    private boolean isSyncDue() {
        try {
            String savedTime = appPrefs.getDownloadTime();
            if (savedTime != null && savedTime.length() > 0) {
                // Formatting and then parsing the current time drops milliseconds, so both dates
                // have whole-second precision.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date currentDate = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                Date previousDate = sdf.parse(savedTime);

                long diffMillis = currentDate.getTime() - previousDate.getTime();
                long diffMinutes = diffMillis / (60 * 1000);

                // Example: saved 10:00:00 and now 10:02:59 gives 2 minutes after integer division,
                // so false; now 10:03:00 gives 3, so true. abs also treats a saved time 3 or more
                // minutes in the future as due.
                if (Math.abs(diffMinutes) >= 3) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e("Error date:", e.toString());
        }
        return false;
    }

    private JSONObject buildRequestJson(String paramPidList) {
        try {
            clsDownloadUserReq clsReq = new clsDownloadUserReq();
            clsReq.did = DeviceInfo.getDeviceId(context);
            // sv is always sent as "1.2". ppid is the id string passed in, such as "0", a
            // comma-joined id list, or "-6".
            clsReq.sv = "1.2";
            clsReq.ppid = paramPidList;
            Gson gson = new Gson();
            String reqStr = gson.toJson(clsReq);
            AppLogger.writePunchLog("downloadUserReq.Req :: " + reqStr);
            return new JSONObject(reqStr);
        } catch (Exception err) {
            // On failure the flag and time are cleared here, and null is returned to requestUsers.
            AppLogger.writeErrorLog("[transactionReceiver] **ERROR* IN $getSayHelloJSONVolley$ :: error = " + err.toString());
            prefs.edit().putBoolean("DOWNLOAD_USERS", false).apply();
            appPrefs.setDownloadTime(null);
        }
        return null;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AppLogger.writeErrorLog("downloadUserRes.onErrorResponse. :: " + error.toString());
        try {
            // Clearing the ids and cancelling any scheduled request stops polling. The next batch
            // then starts only from a later broadcast, which sends lastPid.
            pidList = new ArrayList<>();
            if (handler != null) {
                handler.removeCallbacks(requestRunnable);
                handler = null;
            }
        } catch (Exception ignored) {
        }
        prefs.edit().putBoolean("DOWNLOAD_USERS", false).apply();
        appPrefs.setDownloadTime(null);
    }

    @Override
    public void onResponse(JSONObject response) {
        SQLiteDatabase sqLiteDatabase = null;
        ContentValues contentValues = null;
        RegisterDataModel empDetails = null;

        try {
            // Gson maps the body onto clsDownloadRes. A null res skips all processing, and the
            // finally block still clears the flag.
            clsDownloadRes res = new Gson().fromJson(response.toString(), clsDownloadRes.class);
            if (res != null) {
                AppLogger.writePunchLog("[downloadUserReq]  :Response errorcode:: " + res.ec);
                pidList = new ArrayList<>();
                // Users are stored only when ec is "0" and the ul list is non-empty. An empty list
                // or any other code ends polling the same way a network error does.
                if (res.ec.equals("0")) {
                    if (res.ul != null && res.ul.size() != 0) {
                        if (res.ul != null) {
                            Iterator<User> iterator = res.ul.iterator();
                            DatabaseHelper databaseHelper = new DatabaseHelper(context);
                            sqLiteDatabase = databaseHelper.getWritableDatabase();
                            // One transaction covers the whole batch. It is committed only after
                            // every user has been processed, and any exception rolls all of them
                            // back in the catch below.
                            sqLiteDatabase.beginTransaction();

                            // Variable to track current user being processed
                            User currentUser;

                            while (iterator.hasNext()) {
                                currentUser = iterator.next();
                                empDetails = new RegisterDataModel();

                                // The id is recorded before any storage step, so it joins pidList
                                // even if this user is later skipped by a continue.
                                lastPid = currentUser.pid;
                                pidList.add(lastPid);

                                empDetails.empId = currentUser.pid;
                                empDetails.empName = currentUser.en;
                                empDetails.Email = currentUser.eml;

                                // A photo that cannot be processed is stored as no photo
                                if (currentUser.pt != null && currentUser.pt.length() > 0) {
                                    try {
                                        // The Base64 photo is turned into a bitmap and re-encoded
                                        // as PNG. Sizes use 1024 bytes per KB: 51,200 bytes is
                                        // exactly 50.0 and is kept as is, while 80,000 bytes is
                                        // about 78.1 KB and goes through compressImage.
                                        byte[] decodedPhoto = Base64.decode(currentUser.pt, Base64.DEFAULT);
                                        byte[] imageReg = MediaUtils.toPngBytes(MediaUtils.decodeBitmapSafe(decodedPhoto));
                                        double imageKb = imageReg.length / 1024.0;
                                        // Compress photos larger than 50 KB
                                        if (imageKb > 50) {
                                            imageReg = MediaUtils.compressImage(context, imageReg);
                                        }
                                        empDetails.image_user = imageReg;
                                    } catch (Exception e) {
                                        empDetails.image_user = null;
                                    }
                                }

                                if (currentUser.iso1 != null && currentUser.iso1.length() > 0) {
                                    // Template fields stay null when they are empty or absent, and
                                    // ContentValues writes them as SQL NULL.
                                    empDetails.image_name_left = Base64.decode(currentUser.iso1, Base64.DEFAULT);
                                }
                                if (currentUser.iso2 != null && currentUser.iso2.length() > 0) {
                                    empDetails.image_name_right = Base64.decode(currentUser.iso2, Base64.DEFAULT);
                                }

                                if (currentUser.ics1 != null && currentUser.ics1.length() > 0) {
                                    empDetails.image_name_left_ics = Base64.decode(currentUser.ics1, Base64.DEFAULT);
                                }
                                if (currentUser.ics2 != null && currentUser.ics2.length() > 0) {
                                    empDetails.image_name_right_ics = Base64.decode(currentUser.ics2, Base64.DEFAULT);
                                }

                                // A new ContentValues for each user keeps the previous user's
                                // isEngineDataAvailable value out of this row.
                                contentValues = new ContentValues();
                                contentValues.put("empId", empDetails.empId);
                                contentValues.put("empName", empDetails.empName);
                                contentValues.put("empEmail", empDetails.Email);
                                contentValues.put("Image_name_left", empDetails.image_name_left);
                                contentValues.put("Image_name_right", empDetails.image_name_right);
                                contentValues.put("Image_name_left_ICS", empDetails.image_name_left_ics);
                                contentValues.put("Image_name_right_ICS", empDetails.image_name_right_ics);

                                if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                                    engineReady = true;
                                } else {
                                    engineReady = false;
                                }

                                contentValues.put("empPhoto", empDetails.image_user);
                                contentValues.put("isUpload", "1");

                                // Each branch below first tries an update keyed on empId. A branch
                                // that reaches continue skips the insert, and one whose update
                                // matched no row falls through to the insert after the chain.
                                // Without the engine, or without both ICS templates,
                                // isEngineDataAvailable is "0".
                                if (engineReady) {
                                    // Register the ICS templates with the engine
                                    if (empDetails.image_name_left_ics != null && empDetails.image_name_right_ics != null) {
                                        if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                                            List<byte[]> icsTemplates = new ArrayList();
                                            if (empDetails.image_name_left_ics != null) icsTemplates.add(empDetails.image_name_left_ics);
                                            if (empDetails.image_name_right_ics != null) icsTemplates.add(empDetails.image_name_right_ics);
                                            if (icsTemplates.size() <= 0) {
                                                return;
                                            }
                                            // An empty message means no duplicate was found. Any
                                            // other text is stored as isEngineDataAvailable, and
                                            // the templates are not registered.
                                            String duplicateFingerMsg = MediaUtils.checkDuplicateFinger(context, Integer.parseInt(empDetails.empId), icsTemplates);
                                            long updatedRows;
                                            if (duplicateFingerMsg.equals("")) {
                                                if (LicenseManager.engine.RegisterUserAs(icsTemplates, Integer.parseInt(empDetails.empId))) {
                                                    contentValues.put("isEngineDataAvailable", "1");
                                                    updatedRows = sqLiteDatabase.update("emp_details", contentValues, "empId=?", new String[]{empDetails.empId});
                                                    if (updatedRows != 0) {
                                                        // Update successful
                                                        continue;
                                                    }
                                                } else {
                                                    // When the engine already holds this id, the old
                                                    // entry is removed and the templates are registered
                                                    // again. If removal or re-registration fails, the
                                                    // user is skipped with no database write.
                                                    if (LicenseManager.engine.LastError.contains("User id already exists")) {
                                                        if (LicenseManager.engine.RemoveUser(Integer.parseInt(empDetails.empId))) {
                                                            contentValues.put("isEngineDataAvailable", "1");
                                                            if (!LicenseManager.engine.RegisterUserAs(icsTemplates, Integer.parseInt(empDetails.empId))) {
                                                                AppLogger.writeErrorLog("Engine" + LicenseManager.engine.LastError);
                                                                continue;
                                                            } else {
                                                                updatedRows = sqLiteDatabase.update("emp_details", contentValues, "empId=?", new String[]{empDetails.empId});
                                                                if (updatedRows != 0) {
                                                                    // Update successful
                                                                    continue;
                                                                }
                                                            }
                                                        } else {
                                                            continue;
                                                        }
                                                    } else {
                                                        AppLogger.writeErrorLog("Engine" + LicenseManager.engine.LastError);
                                                        // On a user-limit error a separate request is sent
                                                        // with "-6" as the id string, and this user is
                                                        // skipped with no database write.
                                                        if (LicenseManager.engine.LastError.contains("1128") || LicenseManager.engine.LastError.contains("Exceeded database user limit")) {
                                                            requestUsers("-6");
                                                        }
                                                        continue;
                                                    }
                                                }
                                            } else {
                                                contentValues.put("isEngineDataAvailable", duplicateFingerMsg);
                                                updatedRows = sqLiteDatabase.update("emp_details", contentValues, "empId=?", new String[]{empDetails.empId});
                                                if (updatedRows != 0) {
                                                    // Update successful
                                                    continue;
                                                }
                                            }
                                        } else {
                                            continue;
                                        }
                                    } else {
                                        contentValues.put("isEngineDataAvailable", "0");
                                        long updatedRows = sqLiteDatabase.update("emp_details", contentValues, "empId=?", new String[]{empDetails.empId});
                                        if (updatedRows != 0) {
                                            // Update successful
                                            continue;
                                        }
                                    }
                                } else {
                                    contentValues.put("isEngineDataAvailable", "0");
                                    long updatedRows = sqLiteDatabase.update("emp_details", contentValues, "empId=?", new String[]{empDetails.empId});
                                    if (updatedRows != 0) {
                                        // Update successful
                                        continue;
                                    }
                                }
                                // Reached only when no branch continued, that is, when the update
                                // found no existing row for this empId.
                                sqLiteDatabase.insert("emp_details", null, contentValues);
                            }
                            sqLiteDatabase.setTransactionSuccessful();
                            sqLiteDatabase.endTransaction();
                            sqLiteDatabase.close();
                            // Events are posted to the default EventBus only after the commit, so
                            // subscribers read the stored batch.
                            EventBus.getDefault().post(new ValueHolder("downloadUpdate"));
                            EventBus.getDefault().post(new ValueHolder("updateUser"));
                            // Any earlier pending follow-up is cancelled, so at most one is
                            // scheduled.
                            if (handler != null) {
                                handler.removeCallbacks(requestRunnable);
                                handler = null;
                            }

                            // Schedule the next request with the ids received so far
                            handler = new Handler();
                            // The delay is the stored iterator time in seconds, e.g. "30" gives
                            // 30,000 ms. The Handler binds to the looper of the thread running
                            // this callback.
                            handler.postDelayed(requestRunnable, Integer.parseInt(appPrefs.getIteratorTime()) * 1000);
                        }
                    } else {
                        AppLogger.writeErrorLog("downloadUserRes.onResponse.1.Error :: User list not available");
                        pidList = new ArrayList<>();
                        if (handler != null) {
                            handler.removeCallbacks(requestRunnable);
                            handler = null;
                        }
                    }
                } else {
                    AppLogger.writeErrorLog("downloadUserRes.onResponse.1.Error" + res.ec);
                    pidList = new ArrayList<>();
                    if (handler != null) {
                        handler.removeCallbacks(requestRunnable);
                        handler = null;
                    }
                }
            }
        } catch (Exception err) {
            AppLogger.writeErrorLog("downloadUserRes.onResponse.2.Error :: " + err.toString());
            // A user that fails mid-batch rolls the batch back and frees the database.
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen() && sqLiteDatabase.inTransaction()) {
                sqLiteDatabase.endTransaction();
                sqLiteDatabase.close();
            }
            prefs.edit().putBoolean("DOWNLOAD_USERS", false).apply();
            appPrefs.setDownloadTime(null);
        } finally {
            // The finally block repeats the reset, so the flag and time are cleared on every exit
            // from this method, including success.
            prefs.edit().putBoolean("DOWNLOAD_USERS", false).apply();
            appPrefs.setDownloadTime(null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // An offline broadcast returns before the flag is touched.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLogger.writeErrorLog("Internet not available DownloadUsers");
            return;
        }
        this.appPrefs = new SettingsPrefs(context);
        this.prefs = context.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);
        // If the flag is clear, it is marked busy and the request goes ahead. If the flag is set
        // but no time is stored, or it started under 3 minutes ago, the earlier request is treated
        // as running and this call stops. If it has been set for 3 minutes or more, it is treated
        // as stale, reset, and the request goes ahead.
        if (!prefs.getBoolean("DOWNLOAD_USERS", false)) {
            prefs.edit().putBoolean("DOWNLOAD_USERS", true).apply();
        } else if (!isSyncDue()) {
            AppLogger.writeErrorLog("Previous request sayhello service running");
            return;
        } else {
            prefs.edit().putBoolean("DOWNLOAD_USERS", false).apply();
            appPrefs.setDownloadTime(null);
            prefs.edit().putBoolean("DOWNLOAD_USERS", true).apply();
        }
        // isSyncDue measures against the start time stored here on later broadcasts; requestUsers
        // stores it again just before sending.
        String calCurrentTime = DeviceInfo.getCurrentDateTime();
        if (calCurrentTime != null) {
            appPrefs.setDownloadTime(calCurrentTime);
        }
        // Sends lastPid, a single id, unlike scheduled follow-ups, which send the whole previous
        // batch.
        requestUsers(lastPid);
    }
}
