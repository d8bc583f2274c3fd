/*
 * Runs a fingerprint attendance screen. A tap on the finger image sets up the MFS100 scanner and,
 * when GPS mode requires it, checks for a location fix. It then checks the licence and starts a
 * capture on a worker thread. A match from LicenseManager.engine.FindUser loads the employee,
 * shows a dialog and writes a pending row to emp_transaction, which is broadcast to
 * SaveTransactionUsersReqResReceiver. The scanner is built or re-initialised in onStart and
 * released in onStop, and the clock ticker runs only between onResume and onPause. EventBus
 * messages received between onStart and onStop update the totals, the online icon and the licence,
 * or move to the deactivation screen.
 */
package com.rentevan.mfstab_minop;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rentevan.mfs100.FingerData;
import com.rentevan.mfs100.MFS100;
import com.rentevan.mfs100.MFS100Event;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AddressValidator;
import com.rentevan.mfstab_minop.device.AppConfig;
import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.dialog.ErrorDialog;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.dialog.OpenMenuDialog;
import com.rentevan.mfstab_minop.dialog.ServerAddressDialog;
import com.rentevan.mfstab_minop.dialog.TransactionDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.model.RegisterDataModel;
import com.rentevan.mfstab_minop.model.clsTransactionRequest;
import com.rentevan.mfstab_minop.service.DeviceLocation;
import com.rentevan.mfstab_minop.service.MasterService;
import com.rentevan.mfstab_minop.service.SaveTransactionUsersReqResReceiver;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends AppCompatActivity implements MFS100Event {

    /**
     * Set true in onStart and false in onStop, and static, so other code can tell whether this
     * screen is between those two calls.
     */
    public static boolean isActivityStarted = false;
    /**
     * ButterKnife fills these view fields in bind(this); onConfigurationChanged calls bind again
     * after replacing the layout, so the fields follow the new views.
     */
    @BindView(R.id.imgFinger)
    ImageView imgFinger;
    @BindView(R.id.imgScanning)
    ImageView imgScanning;
    @BindView(R.id.rlFingerScanning)
    RelativeLayout rlFingerScanning;
    @BindView(R.id.edtEmpID)
    EditText edtEmpID;
    @BindView(R.id.txt_UserTotal)
    TextView txt_UserTotal;
    @BindView(R.id.txt_TraTotal)
    TextView txt_TraTotal;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvDate)
    TextView tvDate;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.tvServiceStatus)
    TextView tvServiceStatus;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    /**
     * Replaced with a new FingerData at the start of each capture thread and filled by
     * AutoCapture.
     */
    FingerData fingerData;
    /**
     * Replaced each time a licence check fails; onConfigurationChanged re-checks the licence only
     * if this dialog is showing.
     */
    public LicNotFoundDialog licNotFoundDialog;
    /**
     * Null until onStart, a tap or a configuration change builds it, and set back to null in
     * onStop.
     */
    private MFS100 scanner;
    private DatabaseHelper dbHelper;
    private SettingsPrefs appPrefs;
    /**
     * Holds the GPS preference. The value "1" means a capture and a saved transaction both need
     * GPS on and a non-zero latitude and longitude.
     */
    private String verifyMode;
    /**
     * Becomes true only when Init returns 0, either in OnDeviceAttached or on a tap. Permission
     * denial, detach and onStop clear it, and a successful Init in onStart or
     * onConfigurationChanged leaves it unchanged.
     */
    boolean isDeviceInitialized = false;

    /**
     * Created in onResume and onConfigurationChanged and set to null in onPause; its pending ticks
     * are removed first each time, so one ticker chain runs at most.
     */
    private Handler clockHandler;
    private ErrorDialog errorDialog;
    private OpenMenuDialog openMenuDialog;
    private ServerAddressDialog serverAddressDialog;
    /**
     * Read from the default SharedPreferences under AppConfig.DEVICE_STATUS_KEY, with "OFF" when
     * the key is absent.
     */
    private String serviceStatus = "";
    /**
     * Filled on the upload thread with the employees that getEmployeesWithoutEngineData returns.
     */
    private ArrayList<RegisterDataModel> registeredUsers;
    private String statusText = "";
    /**
     * Written by the capture thread and read on the UI thread. It stops a second tap from starting
     * another capture, and back, the menu and a configuration change use it to decide whether to
     * call StopAutoCapture.
     */
    private boolean isCapturing = false;
    /**
     * Each run updates the clock views on the UI thread and then queues itself 1000 ms later, so
     * the chain keeps going until removeCallbacks takes its pending tick off clockHandler.
     */
    @SuppressLint("SetTextI18n")
    private Runnable clockTicker = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Calendar calendar;
                    String timeStamp = null;
                    String dateStamp = null;
                    calendar = Calendar.getInstance();
                    // Locale.ENGLISH keeps the digits and month names the same on any device
                    // locale; the date shows a two-digit day, the full month name and a four-digit
                    // year.
                    timeStamp = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(calendar.getTime());
                    dateStamp = new SimpleDateFormat("dd MMMM, yyyy", Locale.ENGLISH).format(calendar.getTime());

                    tvTime.setText(timeStamp);
                    tvDate.setText(dateStamp);
                    // The pending transaction count is queried again on every tick, so the total
                    // follows uploads without needing an event.
                    txt_TraTotal.setText(dbHelper.getPendingTransactionCount() + "");
                }
            });

            // The field is read at each tick, so the next tick goes to whichever handler is
            // current at that moment.
            clockHandler.postDelayed(clockTicker, 1000);

        }
    };
    private boolean backPressedOnce = false;

    /**
     * Posts to imgFinger so the capture thread can call it. A null bitmap puts back the default fp
     * drawable, which the one-second reset after a capture relies on.
     */
    private void showFingerImage(final Bitmap fingerBitmap) {
        try {
            imgFinger.post(new Runnable() {
                public void run() {
                    if (fingerBitmap != null) {
                        imgFinger.setImageBitmap(fingerBitmap);
                        imgFinger.refreshDrawableState();
                    } else {
                        imgFinger.setImageResource(R.drawable.fp);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the view from minus to plus the _38sdp dimension and back, one leg every 1500 ms,
     * with no end until clearAnimation. With a dimension of 50 px the view swings between -50 and
     * +50 px.
     */
    private void startScanAnimation(final View view) {
        try {
            float startY = -getResources().getDimension(R.dimen._38sdp);
            float endY = getResources().getDimension(R.dimen._38sdp);

            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, startY, Animation.ABSOLUTE, endY);

            translateAnimation.setDuration(1500);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);

            view.startAnimation(translateAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to tvStatus so worker threads can use it. isError picks red or green, and an empty
     * message with true clears the line.
     */
    private void showStatus(final String message, final boolean isError) {
        try {
            tvStatus.post(new Runnable() {
                public void run() {
                    tvStatus.setText(message, TextView.BufferType.EDITABLE);
                    tvStatus.setTextColor(isError ? getResources().getColor(R.color.red) :
                            getResources().getColor(R.color.green));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * VISIBLE starts the sweep animation, while INVISIBLE and GONE both clear it, so a hidden view
     * never keeps animating. The change is posted, so worker threads can call it.
     */
    private void setScanningVisibility(final int visibility) {
        try {
            imgScanning.post(new Runnable() {
                public void run() {
                    imgScanning.setVisibility(visibility);
                    switch (visibility) {
                        case View.VISIBLE:
                            startScanAnimation(imgScanning);
                            break;
                        case View.INVISIBLE:
                        case View.GONE:
                            imgScanning.clearAnimation();
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog each time, fills it from the stored address and port, and checks the
     * text on OK. The checks run in order: empty text, then a missing scheme, then nothing after
     * "//", then the numeric-host test.
     */
    private void showServerAddressDialog() {
        try {
            final SettingsPrefs sharedPref = new SettingsPrefs(MainActivity.this);
            serverAddressDialog = new ServerAddressDialog(MainActivity.this);
            serverAddressDialog.show();

            MediaUtils.applyPressAlpha(serverAddressDialog.viewHolder.tvOk);
            MediaUtils.applyPressAlpha(serverAddressDialog.viewHolder.tvCancel);

            // A stored port is shown appended to the address. It is cleared once OK saves it as part
            // of the address, so later openings show the address alone.
            if (sharedPref.getServerPort() != null && !sharedPref.getServerPort().equals("")) {
                serverAddressDialog.viewHolder.edtServer.setText(sharedPref.getServerAddress() + ":" + sharedPref.getServerPort());
            } else {
                serverAddressDialog.viewHolder.edtServer.setText(sharedPref.getServerAddress());
            }

            serverAddressDialog.viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    serverAddressDialog.dismiss();
                }
            });

            serverAddressDialog.viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String serverAdd = serverAddressDialog.viewHolder.edtServer.getText().toString();
                    if (!serverAdd.equals("")) {
                        if (serverAdd.contains("http://") || serverAdd.contains("https://")) {
                            if (serverAdd.split("//").length > 1) {

                                String[] split_address = serverAdd.split("//");


                                /* Host names are saved as entered; numeric addresses are validated */
                                String[] domainSplit = split_address[1].split("\\.");
                                int first = 0;
                                try {
                                    first = Integer.parseInt(domainSplit[0]);
                                } catch (Exception e) {
                                }
                                if (first == 0) {
                                    sharedPref.setServerPort("");
                                    sharedPref.setServerAddress(serverAdd);
                                    serverAddressDialog.dismiss();
                                } else {

                                    boolean valid;
                                    String domain = split_address[1];

                                    if (domain.contains(":")) {
                                        String[] port_split = split_address[1].split(":");
                                        domain = port_split[0];
                                    }
                                    AddressValidator addressValidator = new AddressValidator();
                                    valid = addressValidator.isValidAddress(domain);

                                    if (valid) {
                                        serverAddressDialog.viewHolder.tv_error.setVisibility(View.GONE);
                                        sharedPref.setServerPort("");
                                        sharedPref.setServerAddress(serverAdd);
                                        serverAddressDialog.dismiss();
                                    } else {
                                        serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                        serverAddressDialog.viewHolder.tv_error.setText("Please enter valid server address");
                                    }
                                }
                            } else {
                                serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                serverAddressDialog.viewHolder.tv_error.setText("Please enter valid server address");
                                // Only the nothing-after-"//" case also shows a Toast besides the
                                // inline error.
                                Toast.makeText(MainActivity.this, "Please enter valid server address", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                            serverAddressDialog.viewHolder.tv_error.setText("Please write http:// in address");
                        }
                    } else {
                        serverAddressDialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                        serverAddressDialog.viewHolder.tv_error.setText("Please enter  server address");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The capture runs on a new thread because AutoCapture blocks for up to its 10000 ms timeout.
     * isCapturing is set inside the thread, and the finally block always clears it, whatever the
     * result.
     */
    private void startCapture() {
        new Thread(new Runnable() {
            public void run() {
                isCapturing = true;
                try {
                    fingerData = new FingerData();
                    int ret = 0;
                    // A return of 0 means a finger was captured; any other value is an error code
                    // that GetErrorMsg turns into text.
                    ret = scanner.AutoCapture(fingerData, 10000, false);
                    if (ret != 0) {
                        if (isCapturing) {
                            scanner.StopAutoCapture();
                            isCapturing = false;
                        }
                        setScanningVisibility(View.GONE);
                        // The status reads as the code followed by its message in brackets, shown
                        // in red.
                        showStatus(ret + "(" + scanner.GetErrorMsg(ret) + ")", true);
                    } else {

                        setScanningVisibility(View.GONE);
                        showStatus("Capture Success. Quality: " + fingerData.Quality(),
                                false);
                        isCapturing = false;
                        // The raw finger image bytes are decoded into a bitmap only for display.
                        Bitmap imageBitmap = BitmapFactory.decodeByteArray(
                                fingerData.FingerImage(), 0, fingerData.FingerImage().length);
                        showFingerImage(imageBitmap);
                        byte[] isoTemplate = new byte[fingerData.ISOTemplate().length];
                        System.arraycopy(fingerData.ISOTemplate(), 0, isoTemplate, 0, fingerData.ISOTemplate().length);
                        try {
                            // The worker thread has no Looper, so the one-second reset goes
                            // through a Handler on the main looper to hide the scan view and
                            // restore the default image.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    setScanningVisibility(View.GONE);
                                    showFingerImage(null);
                                }
                            }, 1000);
                        } catch (Exception e) {
                        }

                        // Matching needs the engine and its garnetor; without them the licence
                        // dialog is shown instead.
                        if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                            // FindUser gets the raw finger image. A result of 0 means no match,
                            // and any other value is used as the employee id for the database
                            // lookup.
                            int id = (LicenseManager.engine.FindUser(fingerData.FingerImage()));
                            if (id != 0) {
                                RegisterDataModel empDetailsModel = new RegisterDataModel();
                                empDetailsModel = dbHelper.getEmployeeBasic(String.valueOf(id));
                                showStatus("Finger matched", false);
                                // showTransactionDialog moves its work to the UI thread itself, so
                                // it can be called from here.
                                showTransactionDialog(empDetailsModel);
                            } else {
                                showStatus("User not found", false);

                                // The error dialog is built on the UI thread, and the finger view
                                // is reset at once rather than waiting for the one-second reset.
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        imgFinger.setImageResource(R.drawable.fp);
                                        errorDialog = new ErrorDialog(MainActivity.this);
                                        errorDialog.show();
                                        errorDialog.viewHolder.tvError.setText("User not found");
                                        errorDialog.viewHolder.btnOk_error.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                errorDialog.dismiss();
                                            }
                                        });
                                    }

                                });

                            }

                        } else {

                            licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                            licNotFoundDialog.show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception during capture or matching only hides the scan view; no status
                    // or dialog is shown.
                    setScanningVisibility(View.GONE);
                } finally {
                    isCapturing = false;
                }
            }
        }).start();
    }

    @Override
    public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
        // Callback from MFS100Event when a device is plugged in. Without permission the device is
        // marked uninitialised and nothing else is tried.
        int ret;
        if (!hasPermission) {
            isDeviceInitialized = false;
            showStatus("Permission denied", true);
            return;
        }
        // Only these two vendor ids are handled: one product id gets LoadFirmware and the other
        // gets Init, while other devices are ignored. Only a successful Init sets
        // isDeviceInitialized.
        if (vid == 1204 || vid == 11279) {
            if (pid == 34323) {
                // A null scanner means the activity is stopped, so the event is ignored without a
                // status message.
                if (scanner == null)
                    return;
                ret = scanner.LoadFirmware();
                if (ret != 0) {
                    showStatus(scanner.GetErrorMsg(ret), true);
                } else {
                    // A successful firmware load leaves isDeviceInitialized unchanged; only the
                    // Init branch sets it.
                    showStatus("Load Firmware Success", false);
                }
            } else if (pid == 4101) {
                if (scanner == null)
                    return;
                ret = scanner.Init();
                if (ret != 0) {
                    showStatus(scanner.GetErrorMsg(ret), true);
                } else {
                    isDeviceInitialized = true;
                    showStatus("Init Success", false);
                }
            }
        }
    }

    @Override
    public void OnDeviceDetached() {
        // UnInit runs only when a scanner exists, but "Device removed" is shown in every case.
        try {
            if (scanner != null) {
                scanner.UnInit();
                isDeviceInitialized = false;
            }
            showStatus("Device removed", true);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void OnHostCheckFailed(String err) {
        // Shows the scanner's host-check error text in red.
        showStatus(err, true);
    }

    //popup dialog to show employee details
    public void showTransactionDialog(final RegisterDataModel empDetailsModel) {
        // Runs on the UI thread. It shows the matched employee with the current DeviceLocation
        // coordinates and photo, and closes itself after 5000 ms. It then saves the transaction
        // only if GPS mode is off, or GPS is on with both coordinates non-zero.
        runOnUiThread(new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                final TransactionDialog dialog = new TransactionDialog(MainActivity.this);
                dialog.show();


                dialog.tvEmpID.setText(":  " + empDetailsModel.empId);
                dialog.tv_username.setText(":  " + empDetailsModel.empName);
                dialog.tvLatitude.setText(":  " + DeviceLocation.latitude);
                dialog.tvLongitude.setText(":  " + DeviceLocation.longitude);
                Bitmap pic = null;
                // A null photo shows the user_1 drawable; otherwise the stored bytes are decoded.
                if (empDetailsModel.image_user != null) {

                    pic = BitmapFactory.decodeStream(new ByteArrayInputStream(empDetailsModel.image_user));
                    dialog.img_dialog_user.setImageBitmap(pic);

                } else {
                    dialog.img_dialog_user.setImageResource(R.drawable.user_1);
                }

                dialog.show();
                // This Handler belongs to the main thread because the block runs via
                // runOnUiThread; the timer dismisses the dialog even after OK already closed it.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        dialog.dismiss();
                        imgFinger.setImageResource(R.drawable.fp);
                    }
                }, 5000);

                // The preference is read again on each match, so a settings change applies to the
                // next scan.
                verifyMode = appPrefs.getGps();
                if (verifyMode.equalsIgnoreCase("1")) {
                    // With GPS off, the details dialog is closed and no transaction is saved; the
                    // error dialog's OK opens the location settings.
                    if (!DeviceInfo.isGpsEnabled(MainActivity.this)) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        errorDialog = new ErrorDialog(MainActivity.this);
                        errorDialog.show();

                        errorDialog.viewHolder.tvError.setText(getResources().getString(R.string.locationEnable));
                        errorDialog.viewHolder.btnOk_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DeviceInfo.enableLocationSettings(MainActivity.this);
                                errorDialog.dismiss();
                            }
                        });
                    } else if (DeviceLocation.latitude == 0 || DeviceLocation.longitude == 0) {
                        if (dialog.isShowing())
                            dialog.dismiss();

                        errorDialog = new ErrorDialog(MainActivity.this);
                        errorDialog.show();

                        errorDialog.viewHolder.tvError.setText(getResources().getString(R.string.locationAddress));
                        errorDialog.viewHolder.btnOk_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorDialog.dismiss();
                            }
                        });
                    } else {

                        saveTransaction(empDetailsModel);
                    }
                } else {
                    saveTransaction(empDetailsModel);

                }

                // Replaces the green "Finger matched" status with an empty line once the save
                // attempt is done.
                showStatus("", true);
                imgFinger.setImageResource(R.drawable.fp);
                // OK closes the dialog early and does the same reset as the 5000 ms timer.
                dialog.txt_tran_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        imgFinger.setImageResource(R.drawable.fp);
                        showStatus("", true);

                    }
                });

            }
        });
    }

    /**
     * Inserts one row stamped with the current time as yyyy-MM-dd HH:mm:ss, then reads a
     * transaction back with getTransaction(1) and broadcasts it under the key "sendtransaction".
     * Any exception is only printed, so a failed insert or broadcast is not reported on screen.
     */
    public void saveTransaction(RegisterDataModel empDetailsModel) {
        try {


            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = sdf.format(c.getTime());


            SQLiteDatabase updatedb = dbHelper.getWritableDatabase();

            // setTransactionSuccessful must come before endTransaction; without it, endTransaction
            // rolls the insert back.
            updatedb.beginTransaction();
            ContentValues cv = new ContentValues();

            cv.put("empId", empDetailsModel.empId);
            cv.put("empName", empDetailsModel.empName);
            cv.put("DeviceId", DeviceInfo.getDeviceId(MainActivity.this));
            cv.put("InOutTime", formattedDate);
            // isUpload is stored as the string "0" for a row that has not been sent.
            cv.put("isUpload", "0");

            updatedb.insert("emp_transaction", null, cv);

            updatedb.setTransactionSuccessful();
            updatedb.endTransaction();
            updatedb.close();

            clsTransactionRequest transactionRequest = dbHelper.getTransaction(1);

            // An explicit intent aimed at SaveTransactionUsersReqResReceiver, so only that
            // receiver class gets the request object.
            Intent intent = new Intent(MainActivity.this, SaveTransactionUsersReqResReceiver.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("sendtransaction", transactionRequest);
            intent.putExtras(bundle);
            this.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored "1" opens DeviceDeactiveActivity and finishes this one. finish() only schedules the
     * close, so the rest of onCreate still runs.
     */
    public void checkDeactivation() {
        try {
            String isDeactive = appPrefs.getDeviceDeactive();
            if (isDeactive.equals("1")) {
                startActivity(new Intent(MainActivity.this, DeviceDeactiveActivity.class));
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only when the force-update flag is "1". AppDialogActivity opens with isForceFully true
     * only if the latest version differs from "1.12", is not "0", compareVersions("1.12", latest)
     * returns -1 and that activity is not already active.
     */
    public void checkAppUpdate() {
        try {
            String isForceApp = "";
            isForceApp = appPrefs.getForceApp();
            if (isForceApp.equals("1")) {
                int versionComparison = MediaUtils.compareVersions("1.12", appPrefs.getLatestVersion());
                if (!"1.12".equals(appPrefs.getLatestVersion()) && !appPrefs.getLatestVersion().equals("0") && versionComparison == -1 && !AppDialogActivity.isActive) {
                    Intent intent = new Intent(MainActivity.this, AppDialogActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK starts the update screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isForceFully", true);
                    startActivity(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadEngineData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                /*ENGINE DATA UPLOADING*/
                try {
                    // Runs on its own thread because every user costs a duplicate check and an
                    // engine registration. Nothing happens unless the engine and its garnetor are
                    // loaded.
                    if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {

                        // The list is replaced by the database result, and a null or empty result
                        // does nothing.
                        registeredUsers = new ArrayList<>();
                        registeredUsers = dbHelper.getEmployeesWithoutEngineData();
                        if (registeredUsers != null && registeredUsers.size() > 0) {

                            for (int i = 0; i < registeredUsers.size(); i++) {
                                boolean success = false;
                                List<byte[]> icsTemplates = new ArrayList<>();
                                // Both left and right ICS templates are needed and are passed in
                                // that order; an employee missing either is skipped and its row is
                                // not changed.
                                if (registeredUsers.get(i).image_name_left_ics != null && registeredUsers.get(i).image_name_right_ics != null) {

                                    icsTemplates.add(registeredUsers.get(i).image_name_left_ics);
                                    icsTemplates.add(registeredUsers.get(i).image_name_right_ics);


                                    /*CHECK DUPLICATES*/
                                    String duplicateFingerMsg = MediaUtils.checkDuplicateFinger(MainActivity.this, Integer.parseInt(registeredUsers.get(i).empId), icsTemplates);
                                    if (duplicateFingerMsg.equals("")) {
                                        try {
                                            // An exception from RegisterUserAs leaves success
                                            // false, so it is logged like a refused registration.
                                            success = LicenseManager.engine.RegisterUserAs(icsTemplates, Integer.parseInt(registeredUsers.get(i).empId));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        if (!success) {
                                            /*Log the engine error and go on with the next user*/
                                            AppLogger.writeErrorLog("MainActivity uploadEnginedata(): " + LicenseManager.engine.LastError);

                                        } else {
                                            /*AFTER ENGINE DATA STORE UPDATE BOOLEAN TRUE IN EMPLOYEE TABLE*/
                                            SQLiteDatabase dbUpdate = dbHelper.getWritableDatabase();

                                            ContentValues cv = new ContentValues();
                                            cv.put("isEngineDataAvailable", "1");
                                            // The update is keyed on the row id, not on empId; a
                                            // successful registration writes "1".
                                            dbUpdate.update("emp_details", cv, "id = ?", new String[]{String.valueOf(registeredUsers.get(i).id)});
                                            dbUpdate.close();
                                        }
                                    } else {
                                        /*STORE THE DUPLICATE CHECK RESULT IN EMPLOYEE TABLE*/
                                        SQLiteDatabase dbUpdate = dbHelper.getWritableDatabase();

                                        ContentValues cv = new ContentValues();
                                        // The duplicate-check message goes into the same
                                        // isEngineDataAvailable column in place of "1".
                                        cv.put("isEngineDataAvailable", duplicateFingerMsg);
                                        dbUpdate.update("emp_details", cv, "id = ?", new String[]{String.valueOf(registeredUsers.get(i).id)});
                                        dbUpdate.close();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Re-reads both counts from the database. onCreate, onResume and onConfigurationChanged call
     * it, and any exception is only printed.
     */
    public void refreshTotals() {
        try {
            txt_UserTotal.setText(dbHelper.getEmployeeCount() + "");
            txt_TraTotal.setText(dbHelper.getPendingTransactionCount() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on; this activity does not act on any request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        try {
            // Every back press stops a running capture. isCapturing stays set until the capture
            // thread's finally block clears it.
            if(isCapturing && scanner!=null){
                scanner.StopAutoCapture();
            }
            // A second press within 2000 ms calls UnInit on the scanner and then exits; the first
            // press only arms the flag and shows a Toast.
            if (backPressedOnce) {
                if (scanner != null) {
                    scanner.UnInit();
                }
                super.onBackPressed();
                return;
            }

            this.backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Disarms the double-press after 2000 ms, so a later single press again only
                    // shows the Toast.
                    backPressedOnce = false;
                }
            }, 2000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setContentView replaces every view, so bind must run again here, or the fields would
        // still point at the old views.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        try {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // The server dialog is closed and rebuilt for the new configuration; typed text is
            // lost and the field is refilled from the stored preferences.
            if (serverAddressDialog != null && serverAddressDialog.isShowing()) {
                serverAddressDialog.dismiss();
                showServerAddressDialog();
            }
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            // Only a value of "on", in any case, shows the online icon; the "OFF" default and any
            // other value show offline.
            serviceStatus = (shared.getString(AppConfig.DEVICE_STATUS_KEY, "OFF"));
            if (serviceStatus != null) {
                if (serviceStatus.equalsIgnoreCase("on"))
                    tvServiceStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online_mode, 0, 0, 0);
                else
                    tvServiceStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline_mode, 0, 0, 0);
            }

            if (errorDialog != null && errorDialog.isShowing())
                errorDialog.dismiss();

            // The clock restarts so that the ticker writes to the newly bound time and date views.
            try {
                if (clockHandler != null) {
                    clockHandler.removeCallbacks(clockTicker);
                    clockHandler = null;
                }

                clockHandler = new Handler();
                clockHandler.post(clockTicker);
            } catch (Exception e) {
                e.printStackTrace();
            }
            refreshTotals();

            // The licence is checked again only if its dialog was open. A new dialog appears when
            // the message is non-empty and LastError does not contain "1125", as in onCreate.
            if (licNotFoundDialog != null && licNotFoundDialog.isShowing()) {
                licNotFoundDialog.dismiss();
                String licErrMsg = "";
                try {
                    licErrMsg = LicenseManager.verifyLicense(MainActivity.this);
                } catch (Exception e) {
                    AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
                    licErrMsg = e.toString();
                }
                if (!licErrMsg.equals("")) {
                    if (!LicenseManager.engine.LastError.contains("1125")) {

                        licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                        licNotFoundDialog.show();
                        licNotFoundDialog.viewHolder.tvDesc.setText(licErrMsg);
                    }
                }
            }
            setScanningVisibility(View.GONE);

            // A missing scanner is only built here, while an existing one gets Init again. Neither
            // path sets isDeviceInitialized, so a tap still goes through the full initialisation.
            if (scanner == null) {
                scanner = new MFS100(this);
                scanner.SetApplicationContext(this);
            } else {
                int ret = 0;
                try {
                    if (scanner != null) {
                        ret = scanner.Init();
                        if (ret != 0) {
                            showStatus(scanner.GetErrorMsg(ret), true);
                        } else {
                            showStatus("Init Success", false);
                        }
                    }
                } catch (Exception ex) {
                    showStatus("Init failed, unhandled exception", true);
                }
            }

            // A capture still running is stopped after the Init attempt, and the flag is cleared
            // here instead of waiting for the thread.
            if (isCapturing) {
                if (scanner != null) {
                    scanner.StopAutoCapture();
                    setScanningVisibility(View.GONE);
                    isCapturing = false;

                }
            }
            // An open menu dialog is rebuilt with new handlers; OK opens SettingActivity only when
            // the text equals getServerPass().
            if (openMenuDialog != null && openMenuDialog.isShowing()) {
                openMenuDialog.dismiss();
                openMenuDialog = new OpenMenuDialog(MainActivity.this);
                openMenuDialog.show();
                openMenuDialog.viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!openMenuDialog.viewHolder.edtPassword.getText().toString().equals(appPrefs.getServerPass())) {
                            Toast.makeText(MainActivity.this, "Invalid Password", Toast.LENGTH_SHORT).show();
                        } else {
                            startActivity(new Intent(MainActivity.this, SettingActivity.class));
                            openMenuDialog.dismiss();
                        }
                    }
                });
                openMenuDialog.viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openMenuDialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs in this order: layout and bind, hide the employee ID field, create the
        // helpers, check deactivation, check for an update, prepare the dialogs and totals, check
        // the licence, ask for the server on first run, then clean up old logs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        edtEmpID.setVisibility(View.GONE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dbHelper = new DatabaseHelper(MainActivity.this);
        appPrefs = new SettingsPrefs(MainActivity.this);

        /*CHECK APP DEACTIVATION*/
        checkDeactivation();

            /*CHECK FOR APP NEW VERSION*/
        checkAppUpdate();

        // Creating both dialogs here gives onConfigurationChanged non-null objects to test;
        // isShowing stays false until they are shown.
        serverAddressDialog = new ServerAddressDialog(MainActivity.this);
        openMenuDialog = new OpenMenuDialog(MainActivity.this);
        refreshTotals();

        String licErrMsg;
        try {
            licErrMsg = LicenseManager.verifyLicense(MainActivity.this);
        } catch (Exception e) {
            AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
            licErrMsg = e.toString();
        }
        // The licence dialog shows only when the message is non-empty and LastError lacks "1125".
        // A message whose LastError contains "1125" still starts the upload, and uploadEngineData
        // does its own engine check.
        if (!licErrMsg.equals("") && !LicenseManager.engine.LastError.contains("1125")) {

            licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
            licNotFoundDialog.show();
            licNotFoundDialog.viewHolder.tvDesc.setText(licErrMsg);
        } else {
            /*UPLOADING PENDING FINGERS TO ENGINE*/
            uploadEngineData();
        }

        // The first-run flag is cleared right after showing the dialog, so it appears once even if
        // the user cancels it.
        if (appPrefs.isFirstTime()) {
            showServerAddressDialog();
            appPrefs.setFirstTime(false);
        }

        verifyMode = appPrefs.getGps();

        // Both log cleanups get the same -15 argument on every launch.
        AppLogger.deleteOldErrorLogs(-15);
        AppLogger.deleteOldPunchLogs(-15);

    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered again here, although onStop already did so. Dispose runs only
        // if onStop did not already release the scanner.
        try {
            EventBus.getDefault().unregister(this);
            if (scanner != null) {
                scanner.Dispose();
            }
            if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                // The engine's database name is cleared only when the engine and its garnetor were
                // loaded.
                LicenseManager.clearDbName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @OnClick
    public void onImgFingerClicked() {
        // A tap first makes sure the scanner is ready, then checks GPS when needed, then the
        // licence, and only then starts a capture.
        try {
            // Each tap while uninitialised disposes any old scanner, builds a new MFS100 and calls
            // Init. Only a zero return marks the device ready, so a failed Init is retried on the
            // next tap.
            if (!isDeviceInitialized) {
                if (scanner == null) {
                    scanner = new MFS100(this);
                    scanner.SetApplicationContext(this);

                } else {
                    scanner.Dispose();
                    scanner = null;
                    scanner = new MFS100(this);
                    scanner.SetApplicationContext(this);

                }

                int ret = 0;
                try {
                    ret = scanner.Init();
                    if (ret != 0) {
                        showStatus(scanner.GetErrorMsg(ret), true);
                    } else {
                        isDeviceInitialized = true;
                        showStatus("Init Success", false);
                    }
                } catch (Exception ex) {
                    showStatus("Init failed, unhandled exception", true);
                }

            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            // The GPS preference is read again on each tap, so a settings change applies without a
            // restart.
            verifyMode = appPrefs.getGps();
            if (verifyMode.equalsIgnoreCase("1")) {
                // With GPS mode on and GPS off, no capture starts; the error dialog's OK opens the
                // location settings.
                if (!DeviceInfo.isGpsEnabled(this)) {

                    errorDialog = new ErrorDialog(MainActivity.this);
                    errorDialog.show();

                    errorDialog.viewHolder.tvError.setText(getResources().getString(R.string.locationEnable));
                    errorDialog.viewHolder.btnOk_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeviceInfo.enableLocationSettings(MainActivity.this);
                            errorDialog.dismiss();
                        }
                    });
                } else if (DeviceLocation.latitude == 0 || DeviceLocation.longitude == 0) {

                    errorDialog = new ErrorDialog(MainActivity.this);
                    errorDialog.show();

                    errorDialog.viewHolder.tvError.setText(getResources().getString(R.string.locationAddress));
                    errorDialog.viewHolder.btnOk_error.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            errorDialog.dismiss();
                        }
                    });
                } else {

                    String licErrMsg = "";
                    try {
                        // Capture starts only when the licence message is empty or LastError
                        // contains "1125", the engine and its garnetor are loaded, and no capture is
                        // running. Every other outcome shows the licence dialog. The non-GPS
                        // branch repeats this block, so a change belongs in both.
                        licErrMsg = LicenseManager.verifyLicense(MainActivity.this);
                        if (!licErrMsg.equals("")) {
                            if (!LicenseManager.engine.LastError.contains("1125")) {
                                AppLogger.writeErrorLog("MainActivity licence: " + licErrMsg);
                                licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                                licNotFoundDialog.show();
                                licNotFoundDialog.viewHolder.tvDesc.setText(licErrMsg);

                            } else if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                                // A tap during a capture neither starts a second one nor shows
                                // anything.
                                if (!isCapturing) {
                                    setScanningVisibility(View.VISIBLE);
                                    startCapture();
                                }
                            } else {
                                licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                                licNotFoundDialog.show();
                                // A missing engine or garnetor shows the licence dialog with no
                                // description and makes sure no capture is marked as running.
                                isCapturing = false;
                            }
                        } else if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                            if (!isCapturing) {
                                setScanningVisibility(View.VISIBLE);
                                startCapture();
                            }
                        } else {
                            licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                            licNotFoundDialog.show();
                            isCapturing = false;
                        }
                    } catch (Exception e) {
                        // An exception from the licence check is only logged; no dialog and no
                        // capture follow.
                        AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
                    }
                }
            } else {
                // Without GPS mode the licence gate runs at once, with no location check.
                String licErrMsg = "";
                try {
                    licErrMsg = LicenseManager.verifyLicense(MainActivity.this);
                    if (!licErrMsg.equals("")) {
                        if (!LicenseManager.engine.LastError.contains("1125")) {
                            AppLogger.writeErrorLog("MainActivity licence: " + licErrMsg);
                            licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                            licNotFoundDialog.show();
                            licNotFoundDialog.viewHolder.tvDesc.setText(licErrMsg);

                        } else if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                            if (!isCapturing) {
                                setScanningVisibility(View.VISIBLE);
                                startCapture();
                            }
                        } else {
                            licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                            licNotFoundDialog.show();
                            isCapturing = false;
                        }
                    } else if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                        if (!isCapturing) {
                            setScanningVisibility(View.VISIBLE);
                            startCapture();
                        }
                    } else {
                        licNotFoundDialog = new LicNotFoundDialog(MainActivity.this);
                        licNotFoundDialog.show();
                        isCapturing = false;
                    }
                } catch (Exception e) {
                    AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
                }
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    @SuppressLint("SetTextI18n")
    public void onMessageEvent(ValueHolder event) {
        // Receives EventBus messages only between register in onStart and unregister in onStop,
        // and switches on the message string; unknown values do nothing. The default thread mode
        // delivers on the poster's thread, so these view updates run on whichever thread the event
        // is posted from.
        switch (event.value) {

            case "deactiveDevice": {
                Intent intent = new Intent(MainActivity.this, DeviceDeactiveActivity.class);
                // Clearing the task as well as starting a new one means back cannot return to this
                // screen after deactivation.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
            }
            case "TransUpdate": {
                txt_TraTotal.setText(dbHelper.getPendingTransactionCount() + "");
                break;
            }
            case "downloadUpdate": {
                txt_UserTotal.setText(dbHelper.getEmployeeCount() + "");
                break;
            }

            case "licenceUpdate": {
                try {
                    // The dialog is closed and the licence checked again. The result is ignored,
                    // so no new dialog appears even if the check still fails.
                    if (licNotFoundDialog != null && licNotFoundDialog.isShowing())
                        licNotFoundDialog.dismiss();

                    try {
                        LicenseManager.verifyLicense(MainActivity.this);
                    } catch (Exception e) {
                        AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case "offlineDevice": {
                tvServiceStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline_mode, 0, 0, 0);
                break;
            }
            case "onlineDevice": {
                tvServiceStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online_mode, 0, 0, 0);
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops the clock while the screen is hidden; onResume starts a new chain.
            if (clockHandler != null) {
                clockHandler.removeCallbacks(clockTicker);
                clockHandler = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Totals are refreshed on each return. Old ticks are removed before a new handler
            // starts, so the clock never runs twice.
            refreshTotals();
            if (clockHandler != null) {
                clockHandler.removeCallbacks(clockTicker);
                clockHandler = null;
            }

            clockHandler = new Handler();
            clockHandler.post(clockTicker);
        } catch (
                Exception e) {
        }
    }

    @Override
    protected void onStart() {
        try {
            // EventBus registration and the MasterService start are repeated on every start;
            // startService on a running service only sends it the intent again.
            isActivityStarted = true;
            setScanningVisibility(View.GONE);
            EventBus.getDefault().register(this);
            startService(new Intent(this, MasterService.class));
            // onStop sets the scanner to null, so this usually builds a new MFS100 and leaves Init
            // to a tap or to OnDeviceAttached; Init runs here only if a scanner still exists.
            if (scanner == null) {
                scanner = new MFS100(this);
                scanner.SetApplicationContext(this);
            } else {
                int ret = 0;
                try {
                    ret = scanner.Init();
                    if (ret != 0) {
                        showStatus(scanner.GetErrorMsg(ret), true);
                    } else {
                        showStatus("Init Success", false);
                    }
                } catch (Exception ex) {
                    showStatus("Init failed, unhandled exception", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStart();

    }

    @Override
    public void onStop() {
        try {
            isActivityStarted = false;
            setScanningVisibility(View.GONE);
            // Pairs with the registration in onStart, so no events reach the screen while it is
            // stopped.
            EventBus.getDefault().unregister(this);

            if (scanner != null) {
                // UnInit runs before Dispose, then the reference is dropped and the next tap
                // initialises the new scanner again.
                scanner.UnInit();
                scanner.Dispose();
                scanner = null;
                isDeviceInitialized = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    @OnClick
    public void onViewClicked() {
        // Opening the menu stops any running capture and clears the flag at once. OK rejects an
        // empty password with its own Toast and opens SettingActivity only when the text equals
        // getServerPass().
        try {
            if (scanner != null) {
                if (isCapturing) {
                    scanner.StopAutoCapture();
                    isCapturing = false;
                }
            }
            openMenuDialog = new OpenMenuDialog(MainActivity.this);
            openMenuDialog.show();
            openMenuDialog.viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pass = openMenuDialog.viewHolder.edtPassword.getText().toString();
                    if (pass == null || pass.equals("")) {
                        Toast.makeText(MainActivity.this, "Please enter password", Toast.LENGTH_SHORT).show();
                    } else if (!pass.equals(appPrefs.getServerPass())) {
                        Toast.makeText(MainActivity.this, "Invalid Password", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent(MainActivity.this, SettingActivity.class));
                        openMenuDialog.dismiss();
                    }
                }
            });
            openMenuDialog.viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMenuDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
