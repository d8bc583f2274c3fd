/*
 * Uploads stored transaction records to the server one at a time when a broadcast arrives.
 * onReceive takes the record from the intent extra "sendtransaction" or from
 * dbHelper.getTransaction(2). It blocks overlapping uploads with the TRANSACTION_USERS flag in the
 * SERVICESTATUS preferences and a minute-precision timestamp in SettingsPrefs.
 * sendTransactionRequest builds the body with getUploadTransactionVolley_Json and posts it as
 * "upldtran", with this object receiving both Volley callbacks. After a successful reply,
 * onResponse marks the row uploaded and posts updateRunnable through handler to send the next
 * pending record, so one broadcast can work through the whole queue.
 */
package com.rentevan.mfstab_minop.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rentevan.mfstab_minop.TransactionListActivity;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.NetworkUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.model.clsTransactionRequest;
import com.rentevan.mfstab_minop.model.clsUploadTransactionReq;
import com.rentevan.mfstab_minop.model.commanRes;
import com.rentevan.mfstab_minop.volley.JsonPostRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SaveTransactionUsersReqResReceiver extends BroadcastReceiver
        implements Response.ErrorListener, Response.Listener<JSONObject> {

    private DatabaseHelper dbHelper;
    private SharedPreferences prefs;
    private SettingsPrefs appPrefs;
    private clsUploadTransactionReq upload_transaction_request;
    private String gpsFlag;
    /**
     * The record currently being sent; onResponse uses its Id to mark the row uploaded and then
     * replaces it with the next pending record, which updateRunnable later sends.
     */
    private clsTransactionRequest transaction_request;
    private Context context;
    /**
     * Non-null only while a follow-up upload is scheduled; every path that drops it first removes
     * updateRunnable so a stale post cannot fire.
     */
    private Handler handler;
    /**
     * Reads transaction_request when it runs, not when it is posted, so it sends whatever
     * onResponse loaded last.
     */
    private Runnable updateRunnable = new Runnable() {

        @Override

        public void run() {
            sendTransactionRequest(transaction_request);

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        appPrefs = new SettingsPrefs(context);

        transaction_request = new clsTransactionRequest();
        // Without a network nothing is sent and the running flag is left as it was.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLogger.writeErrorLog("Internet not available transaction");
            return;
        }
        prefs = context.getSharedPreferences("SERVICESTATUS", Context.MODE_PRIVATE);


        if (intent.hasExtra("sendtransaction")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // get transaction details to be uploaded
                transaction_request = (clsTransactionRequest) extras.getSerializable("sendtransaction");
            }
        } else {
            // With no extra, the next record comes from the database; a null result is handled
            // below by clearing the flag again.
            transaction_request = dbHelper.getTransaction(2);
        }
        // A set flag means an earlier upload is still marked as running
        if(prefs.getBoolean("TRANSACTION_USERS", false)) {
            // Example: a stored timestamp of 10:05 with the clock at 10:07 is 2 minutes, so this
            // broadcast is dropped; at 10:08 the old flag counts as stale, is cleared, and the
            // upload goes ahead.
            if (isRetryAllowed()){
                prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
                appPrefs.setTransactionTime(null);
            }else{
                AppLogger.writeErrorLog("Previous request transaction service running");
                return;
            }
        }
        // The flag and timestamp are written before sending so that broadcasts arriving while the
        // request is outstanding take the branch above.
        prefs.edit().putBoolean("TRANSACTION_USERS", true).apply();
        String updateTime = MediaUtils.getCurrentDateTimeMinutes();

        if (updateTime != null) {
            appPrefs.setTransactionTime(updateTime);
        }
        if(transaction_request!=null) {
            sendTransactionRequest(transaction_request);
        }else{
            prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
        }
    }

    private void sendTransactionRequest(clsTransactionRequest transaction_request) {
    try {
        // Cancels any scheduled follow-up so the same record is not sent twice when a direct call
        // and the delayed run overlap.
        if (handler != null) {
            handler.removeCallbacks(updateRunnable);
            handler = null;
        }
    } catch (Exception e) {
        prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
        appPrefs.setTransactionTime(null);
        e.printStackTrace();
    }
        // Set again because onResponse's finally block clears both after scheduling the follow-up;
        // without this the delayed send would run with no guard.
        prefs.edit().putBoolean("TRANSACTION_USERS", true).apply();
        appPrefs.setTransactionTime(MediaUtils.getCurrentDateTimeMinutes());
        new JsonPostRequest(context, "upldtran",
                getUploadTransactionVolley_Json(transaction_request), this, this);
    }

    // The running flag counts as stale once the minute difference reaches 3
    private boolean isRetryAllowed() {
        try {
            String previousTime = appPrefs.getTransactionTime();
            if (previousTime != null && previousTime.length() > 0) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                // The current time is formatted and parsed with the same minute pattern, so
                // seconds drop out on both sides. Math.abs makes a stored time three or more
                // minutes ahead of the clock also count as stale. A missing timestamp or a parse
                // error returns false, which keeps the flag in force.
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

    private JSONObject getUploadTransactionVolley_Json(clsTransactionRequest transaction) {
        try {
            upload_transaction_request = new clsUploadTransactionReq();
            upload_transaction_request.pid = transaction.EmpId;
            upload_transaction_request.did = transaction.DeviceId;
            upload_transaction_request.iot = transaction.InOutTime;
            gpsFlag = appPrefs.getGps();
            upload_transaction_request.sv = "1.2";
            // With the GPS setting "1", loc is latitude and longitude joined by a comma (12.5 and
            // 77.25 give "12.5,77.25") and ladd is the address; otherwise both are empty strings.
            // A null GPS setting throws into the catch, which clears the flag and returns null.
            if (gpsFlag.equalsIgnoreCase("1")) {
                upload_transaction_request.loc = String.valueOf(DeviceLocation.latitude) + "," + String.valueOf(DeviceLocation.longitude);
                upload_transaction_request.ladd = DeviceLocation.address;
            } else {
                upload_transaction_request.loc = "";
                upload_transaction_request.ladd = "";
            }
            Gson gson = new Gson();
            // Convert request to JSON string
            String requestJson = gson.toJson(upload_transaction_request);
            return new JSONObject(requestJson);
        } catch (Exception e) {
            AppLogger.writeErrorLog("[transactionReceiver] **ERROR* IN $getSayHelloJSONVolley$ :: error = " + e.toString());
            prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
            appPrefs.setTransactionTime(null);
        }
        return null;
    }

    /**
     * The failed record is not retried here. The flag and timestamp are cleared so the next
     * broadcast can start over, and any scheduled follow-up is cancelled.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        try {
            AppLogger.writeErrorLog("[transactionReceiver] *ERROR* IN $onErrorResponse$ :: error = " + error.toString());
        }
        catch (Exception e) {
            AppLogger.writeErrorLog("[transactionReceiver] *ERROR* IN $onErrorResponse$ :: error = " + e.toString());
        }finally {
            prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
            appPrefs.setTransactionTime(null);
            try {
                if (handler != null) {
                    handler.removeCallbacks(updateRunnable);
                    handler = null;
                }
            } catch (Exception ce) {

            }
        }

    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // Returning here still runs the finally block, so the flag is cleared.
            if (response == null) {
                AppLogger.writeErrorLog("[transactionReceiver ].Error ::  Server Response is null or either invalid.");
                return;
            }
            // Posted before parsing, so listeners are notified even when ec is not "0".
            EventBus.getDefault().post(new ValueHolder("TransUpdate"));
            AppLogger.writePunchLog("[transactionReceiver]  :hResponse :: " + response.toString());
            Gson gson = new Gson();
            commanRes cmdresponse = gson.fromJson(response.toString(), commanRes.class);
            if (cmdresponse.ec.equals("0")) {
                // Mark the transaction as uploaded
                SQLiteDatabase db_write_transaction = dbHelper.getWritableDatabase();
                ContentValues cv_utransaction_table = new ContentValues();
                cv_utransaction_table.put("isUpload", "1");
                db_write_transaction.update("emp_transaction", cv_utransaction_table, "id = ?", new String[]{String.valueOf(transaction_request.Id)});
                if (TransactionListActivity.refreshHandler != null) {
                    Message refreshMsg = Message.obtain();
                    // Message 300 is sent only while TransactionListActivity has a refreshHandler
                    // set.
                    refreshMsg.what = 300;
                    TransactionListActivity.refreshHandler.sendMessage(refreshMsg);
                }
                db_write_transaction.close();
                // The isUpload update is written and the database closed before
                // deleteUploadedTransactions runs.
                dbHelper.deleteUploadedTransactions();

                EventBus.getDefault().post(new ValueHolder("TransUpdate"));
                // Schedule the next pending transaction, if any
                transaction_request = dbHelper.getTransaction(2);
                if (handler != null) {
                    handler.removeCallbacks(updateRunnable);
                    handler = null;
                }
                if (transaction_request != null) {
                    handler = new Handler();
                    // IteratorTime is read as seconds, so "30" gives a 30000 ms delay. A
                    // non-numeric value throws into the catch below, which clears the flag and
                    // leaves nothing scheduled. The new Handler is bound to the calling thread's
                    // Looper.
                    handler.postDelayed(updateRunnable, Integer.parseInt(appPrefs.getIteratorTime()) * 1000);
                }
                // The finally block still clears the flag and timestamp after this return;
                // sendTransactionRequest sets them again when the delayed run starts.
                return;
            }
            try {
                if (handler != null) {
                    handler.removeCallbacks(updateRunnable);
                    handler = null;
                }
            } catch (Exception ignored) {

            }
        } catch (Exception e) {
            AppLogger.writeErrorLog("[transactionReceiver] **ERROR* IN $getSayHelloJSONVolley$ :: error = " + e.toString());
            prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
            appPrefs.setTransactionTime(null);
        } finally {
            prefs.edit().putBoolean("TRANSACTION_USERS", false).apply();
            appPrefs.setTransactionTime(null);
        }

    }


}
