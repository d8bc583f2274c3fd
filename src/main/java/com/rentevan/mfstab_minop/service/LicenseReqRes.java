/*
 * Fetches a licence from the server and, once it is saved and verified, registers stored employee
 * fingerprint templates with the engine. Each broadcast runs only if the network is up and no
 * earlier request still holds the LICENSE_REQ_RES flag in the SERVICESTATUS preferences. onReceive
 * sets that flag and calls requestLicense, which posts to "getlic" with this object as both
 * listeners. The Volley callbacks clear the flag. A good response decodes and saves the licence,
 * verifies it, posts an event and then starts syncEngineData on a background thread.
 */
package com.rentevan.mfstab_minop.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.NetworkUtils;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.volley.JsonPostRequest;
import com.rentevan.mfstab_minop.model.LicenseReq;
import com.rentevan.mfstab_minop.model.LicenseRes;
import com.rentevan.mfstab_minop.model.RegisterDataModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

// Requests the biometric licence from the server and loads it into the engine.
public class LicenseReqRes extends BroadcastReceiver implements Response.ErrorListener, Response.Listener<JSONObject> {
    /**
     * Captured in onReceive and used later by the request, the Volley callbacks and the background
     * sync thread.
     */
    private Context context;
    /**
     * Assigned in onReceive only after the network check passes, so the callbacks rely on
     * onReceive having reached that point.
     */
    private SharedPreferences preferences;
    private AppConfig appState;
    /**
     * Refilled from the database on each sync pass. It is shared with the sync thread.
     */
    private ArrayList<RegisterDataModel> registerDataList;
    private DatabaseHelper dbHelper;


    /**
     * Serialises a LicenseReq holding the device id and a fixed "1.2" with Gson, converts it to a
     * JSONObject and sends it. The outcome arrives later through onResponse or onErrorResponse.
     */
    private void requestLicense() {
        try {
            LicenseReq request = new LicenseReq();
            request.did = DeviceInfo.getDeviceId(context);
            request.sv = "1.2";
            Gson gson = new Gson();
            JSONObject jsonRequest = new JSONObject(gson.toJson(request));
            new JsonPostRequest(context, "getlic", jsonRequest, this, this);
        } catch (Exception ex) {
            AppLogger.writeErrorLog("LicenseReqRes.Error: " + ex.toString());
            // The request never went out, so the busy flag is cleared here and the next broadcast
            // can try again.
            preferences.edit().putBoolean("LICENSE_REQ_RES", false).apply();
        }
    }

    // Registers the stored fingerprint templates of employees with the engine on a background thread.
    public void syncEngineData() {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pass does nothing unless the engine and its garnetor member are
                        // loaded, which is why the sync runs only after a licence is verified.
                        if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {

                            registerDataList = new ArrayList<>();

                            registerDataList = dbHelper.getEmployeesWithoutEngineData();

                            if (registerDataList != null && registerDataList.size() > 0) {
                                for (int i = 0; i < registerDataList.size(); i++) {

                                    List<byte[]> fptemp = new ArrayList<>();
                                    // An employee with either template missing is skipped and its
                                    // row is left untouched, so a later pass can pick it up again.
                                    if (registerDataList.get(i).image_name_left_ics == null || registerDataList.get(i).image_name_right_ics == null) {
                                        continue;
                                    }
                                    fptemp.add(registerDataList.get(i).image_name_left_ics);
                                    fptemp.add(registerDataList.get(i).image_name_right_ics);

                                    // An empty string lets registration go ahead. Any other text
                                    // is written to the row's isEngineDataAvailable column in the
                                    // else branch below, so that column holds either "1" or this
                                    // message.
                                    String message = MediaUtils.checkDuplicateFinger(context, Integer.parseInt(registerDataList.get(i).empId), fptemp);
                                    if (message.equals("")) {
                                        boolean isSuccess = false;
                                        try {
                                            // The employee id string is parsed to an int and used
                                            // as the engine's user id. If the call throws,
                                            // isSuccess stays false and the toast branch runs.
                                            isSuccess = LicenseManager.engine.RegisterUserAs(fptemp, Integer.parseInt(registerDataList.get(i).empId));
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        if (isSuccess) {
                                            // Marks the row by its primary id. Each update opens
                                            // and closes its own database handle.
                                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                                            ContentValues cv = new ContentValues();
                                            cv.put("isEngineDataAvailable", "1");
                                            db.update("emp_details", cv,
                                                    "id = ?", new String[]{String.valueOf(registerDataList.get(i).id)});
                                            db.close();
                                        } else {
                                            // Toasts must be shown from the main thread.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Shows the engine's LastError text for the failed
                                                    // registration.
                                                    Toast.makeText(context, LicenseManager.engine.LastError, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }
                                    } else {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        ContentValues cv = new ContentValues();
                                        cv.put("isEngineDataAvailable", message);
                                        db.update("emp_details", cv,
                                                "id = ?", new String[]{String.valueOf(registerDataList.get(i).id)});
                                        db.close();
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The thread runs on its own, so syncEngineData returns at once and any failure there
            // only prints a stack trace.
            thread.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Clearing the flag lets the next broadcast send a new request.
        preferences.edit().putBoolean("LICENSE_REQ_RES", false).apply();
        AppLogger.writeErrorLog("LicenseRes :: " + error.toString());
    }

    @Override
    public void onResponse(JSONObject response) {
        Gson gson = new Gson();
        if (response != null) {
            AppLogger.writePunchLog("[LicenseReqRes]  :Response :: " + response.toString());
            try {
                LicenseRes license = gson.fromJson(response.toString(), LicenseRes.class);
                // A licence is used only when ec is "0" and lic is not blank. Otherwise nothing is
                // loaded, but the finally block still clears the flag.
                if (license.ec.equals("0") && license.lic != null && license.lic.trim().length() > 0) {
                    String b64aLic = license.lic.trim();
                    String lic = null;
                    // The raw decoded bytes, not the UTF-8 string, are what saveLicense receives.
                    byte[] byteLic = Base64.decode(b64aLic, Base64.DEFAULT);
                    try {
                        lic = new String(byteLic, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        // If saving returns false, nothing more happens. verifyLicense signals
                        // success with an empty string, and any other text is logged as an error.
                        if (LicenseManager.saveLicense(byteLic)) {
                            String message = LicenseManager.verifyLicense(context);
                            if (!message.equals("")) {
                                AppLogger.writeErrorLog("MantraEngine.inItEngine.Error: " + message);
                            } else {
                                // Posts a ValueHolder carrying "licenceUpdate" for subscribers,
                                // then registers templates with the newly licensed engine.
                                EventBus.getDefault().post(new ValueHolder("licenceUpdate"));
                                syncEngineData();
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every parsed response, including failures, so a bad payload does not
                // keep later broadcasts blocked.
                preferences.edit().putBoolean("LICENSE_REQ_RES", false).apply();
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The context and database helper are stored before the network check, so they are set
        // even when no request is made.
        this.context = context;
        appState = new AppConfig();
        dbHelper = new DatabaseHelper(context);
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        preferences = context.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);

        // A true flag means an earlier request has not reached a callback yet. MasterService
        // clears this preference file when it starts.
        if (preferences.getBoolean("LICENSE_REQ_RES", false)) {
            AppLogger.writeErrorLog("Previous request Licence service running");
            return;
        }

        // The flag is set before the request is sent, so a broadcast that arrives while the
        // request is running is turned away.
        preferences.edit().putBoolean("LICENSE_REQ_RES", true).apply();
        requestLicense();


    }
}
