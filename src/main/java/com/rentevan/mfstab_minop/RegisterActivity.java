/*
 * Runs a form that registers or updates an employee's two-finger enrollment: an id, a name, a
 * profile photo and one capture each from the left and right finger slots of an MFS100 scanner.
 * Finger taps create or initialize the device and start a worker-thread capture that fills the ISO
 * and ICS template fields for that side; once both sides hold an ISO template they are matched
 * against each other to catch the same finger captured twice. Submitting validates the form, asks
 * the shared license engine whether the ICS templates already belong to another id, then removes
 * and re-registers the id in the engine, updates the stored employee row, broadcasts and posts
 * "updateUser", and finishes. onResume loads the record named by the intent extra "user" unless an
 * image pick has just returned. The device object is created in onStart or on a tap and released
 * and nulled in onStop, so every path that touches it checks for null.
 */
package com.rentevan.mfstab_minop;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.joanzapata.iconify.widget.IconTextView;
import com.rentevan.mfs100.FingerData;
import com.rentevan.mfs100.MFS100;
import com.rentevan.mfs100.MFS100Event;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.dialog.AddPhotoDialog;
import com.rentevan.mfstab_minop.dialog.ErrorDialog;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.model.RegisterDataModel;
import com.rentevan.mfstab_minop.service.SaveDeviceUsersReqResReceiver;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import static com.rentevan.mfstab_minop.license.LicenseManager.engine;

/**
 * Implements MFS100Event so the scanner object created with this activity reports attach, detach
 * and host-check results back through the three callbacks below.
 */
public class RegisterActivity extends AppCompatActivity implements MFS100Event {

    /**
     * Replaced on finger taps until an attach callback succeeds, and set to null in onStop;
     * onStart or the next tap creates it again.
     */
    private MFS100 mfsDevice;
    /**
     * Recreated in onCreate and again in onConfigurationChanged, which rebuilds the layout.
     */
    private  DatabaseHelper userRepository;
    /**
     * Kept so onConfigurationChanged can tell whether a license dialog is on screen and verify the
     * license again.
     */
    private  LicNotFoundDialog licenseDialog;
    @BindView(R.id.img_back)
    ImageView img_back;
    @BindView(R.id.img_user)
    ImageView img_user;
    @BindView(R.id.img_regFingerRight)
    ImageView img_regFingerRight;
    @BindView(R.id.img_regFingerLeft)
    ImageView img_regFingerLeft;
    @BindView(R.id.img_success_right)
    ImageView img_success_right;
    @BindView(R.id.img_success_left)
    ImageView img_success_left;
    @BindView(R.id.imgScanning_left)
    ImageView imgScanning_left;
    @BindView(R.id.imgScanning_right)
    ImageView imgScanning_right;
    @BindView(R.id.txt_regMessage)
    TextView txt_regMessage;
    @BindView(R.id.btn_signIn)
    TextView btn_signIn;
    @BindView(R.id.edtUsername)
    EditText edtUsername;
    @BindView(R.id.edtId)
    EditText edtId;
    @BindView(R.id.itvMenu)
    IconTextView itvMenu;

    /**
     * Replaced with a fresh instance at the start of every capture on the worker thread.
     */
    FingerData fingerData;
    ErrorDialog errorDialog;
    AddPhotoDialog imageSourceDialog;
    private Uri imageUri;
    private RegisterDataModel userModel;
    /**
     * Set only when Init returns 0, from initDevice or the attach callback; onStop clears it so
     * the next tap runs Init again.
     */
    private boolean isDeviceInitialized = false;

    /**
     * The ISO templates feed MatchISO for the left/right comparison; the ICS templates feed the
     * engine's duplicate search and registration. A null value means that side has no template
     * yet.
     */
    public byte[] leftIcsTemplate = null;
    public byte[] rightIcsTemplate = null;
    public byte[] leftIsoTemplate = null;
    public byte[] rightIsoTemplate = null;
    /**
     * Distinguish the camera and gallery results in onActivityResult.
     */
    private int cameraRequestCode = 1;
    private int galleryRequestCode = 2;

    /**
     * PNG bytes of the profile photo, possibly recompressed by ImageLoadTask; submitForm refuses
     * to save while this is null.
     */
    byte[] userImageBytes = null;
    private boolean isCapturing = false;
    /**
     * Copied from the loaded record and written back on submit, because the form has no email
     * field.
     */
    private String email = "";
    /**
     * skipReload stops onResume from reloading stored data over a photo just picked. leftCaptured
     * and rightCaptured mark a fresh capture on that side, so loadUser keeps it instead of the
     * stored template.
     */
    private boolean skipReload = false, leftCaptured = false, rightCaptured = false;
    private Bitmap capturedBitmap = null;
    /**
     * True only after the attach callback initialized the device; while false, each finger tap
     * disposes and rebuilds the device object.
     */
    boolean deviceAttached = false;

    /**
     * Slides the view vertically from minus to plus one _38sdp over 1500 ms, reversing forever,
     * until a scan-visibility setter calls clearAnimation.
     */
    private void startScanAnimation(View v) {
        try {
            float from = -getResources().getDimension(R.dimen._38sdp);
            float to = getResources().getDimension(R.dimen._38sdp);
            TranslateAnimation animation = new TranslateAnimation(0f, 0f, from, to);
            animation.setDuration(1500);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            v.startAnimation(animation);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new ErrorDialog on each call, shows it, then sets its text and wires OK to dismiss
     * the dialog held in errorDialog.
     */
    private void showErrorDialog(String message) {
        try {
            errorDialog = new ErrorDialog(this);
            errorDialog.show();
            errorDialog.viewHolder.tvError.setText(message);
            errorDialog.viewHolder.btnOk_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    errorDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the message view, so it can be called from the capture worker thread as well as the
     * UI thread. Errors show in red and other messages in green.
     */
    private void showMessage(final String message, final boolean isError) {
        try {
            txt_regMessage.post(new Runnable() {
                @Override
                public void run() {
                    txt_regMessage.setText(message, TextView.BufferType.EDITABLE);
                    if (isError){
                        txt_regMessage.setTextColor(getResources().getColor(R.color.red));

                    }
                    else {
                        txt_regMessage.setTextColor(getResources().getColor(R.color.green));

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, meaning "do not save", in four cases: the engine is missing (license dialog
     * shown), the search leaves LastError non-empty, a match belongs to a different non-zero id,
     * or an exception is thrown. Matches on the same id are ignored so an employee can re-enroll.
     * Example: user 42 with matches {42, 0} returns false; {42, 17} shows the duplicate dialog and
     * returns true.
     */
    private boolean isDuplicateFinger(int user_Id, List<byte[]> newFmr) {
        try {
            if (engine == null || engine.garnetor == null) {
                licenseDialog = new LicNotFoundDialog(this);
                licenseDialog.show();
                return true;
            }
            int[] matchIds = engine.FindUsersFromICS(newFmr);
            // Any text in LastError after the search counts as a failed search, even if matchIds
            // came back.
            if (engine.LastError.length() > 0) {
                showErrorDialog(getResources().getString(R.string.error_msg));
                return true;
            }

            if (matchIds != null && matchIds.length > 0) {
                for (int i = 0; i < matchIds.length; i++) {
                    // Entries equal to 0 are skipped along with the user's own id.
                    if (matchIds[i] != user_Id && matchIds[i]!=0) {
                        showErrorDialog("Duplicate finger found with another user");
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            AppLogger.writeErrorLog("isDuplicateIDFound.Error: " + e.toString());
            showErrorDialog("Error while find duplicate id.");
        }
        return true;
    }

    /**
     * Posted to the view so the capture worker can call it. VISIBLE starts the sliding scan line,
     * and INVISIBLE or GONE stops it.
     */
    private void setRightScanVisibility(final int visibility) {
        try {
            imgScanning_right.post(new Runnable() {
                @Override
                public void run() {
                    imgScanning_right.setVisibility(visibility);
                    if (visibility==View.VISIBLE){
                        startScanAnimation(imgScanning_right);
                    }
                    else if (visibility==View.INVISIBLE || visibility==View.GONE){
                        imgScanning_right.clearAnimation();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as setRightScanVisibility, for the left scan line.
     */
    private void setLeftScanVisibility(final int visibility) {
        try {
            imgScanning_left.post(new Runnable() {
                @Override
                public void run() {
                    imgScanning_left.setVisibility(visibility);
                    if (visibility==View.VISIBLE){
                        startScanAnimation(imgScanning_left);
                    }
                    else if (visibility==View.INVISIBLE || visibility==View.GONE){
                        imgScanning_left.clearAnimation();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * fingerId 1 is the left finger and any other value is the right. The capture blocks a
     * background thread, so every view change from here goes through post or runOnUiThread.
     */
    private void captureFinger(final int fingerId) {
        // isCapturing is set before the worker starts. The click handlers check it to refuse a
        // new capture, the photo dialog and submit while one is running.
        isCapturing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                        fingerData = new FingerData();
                        // Blocks this worker until AutoCapture returns; a non-zero result is an
                        // error code whose text comes from GetErrorMsg.
                        final int ret = mfsDevice.AutoCapture(fingerData, 10000, false);

                        if (ret != 0) {
                            isCapturing = false;
                            setLeftScanVisibility(View.GONE);
                            setRightScanVisibility(View.GONE);
                            showMessage(mfsDevice.GetErrorMsg(ret), true);
                        } else {

                            // The raw finger image is decoded for the preview; the bitmap is set
                            // on the UI thread, and the captured flag set there makes loadUser
                            // keep this capture.
                            final Bitmap bitmap = BitmapFactory.decodeByteArray(fingerData.FingerImage(), 0, fingerData.FingerImage().length);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (fingerId == 1) {
                                        leftCaptured=true;
                                        img_regFingerLeft.setImageBitmap(bitmap);
                                    } else {
                                        rightCaptured=true;
                                        img_regFingerRight.setImageBitmap(bitmap);
                                    }
                                }
                            });
                            showMessage("Capture Success", false);

                            // The flag is cleared before the templates are stored, so the click
                            // handlers accept new taps from this point.
                            isCapturing = false;
                            if (fingerId == 1) {
                                // The ISO bytes are copied into a new array for this side, and the
                                // ICS template is built by the engine from the same finger image.
                                leftIsoTemplate = new byte[fingerData.ISOTemplate().length];
                                System.arraycopy(fingerData.ISOTemplate(), 0, leftIsoTemplate, 0, fingerData.ISOTemplate().length);
                                leftIcsTemplate = engine.GetICSTemplate(fingerData.FingerImage());
                                setLeftScanVisibility(View.GONE);
                                // The two sides are compared only when the other side already has
                                // a template; the argument tells matchFingers which side to
                                // discard if they match.
                                if (rightIsoTemplate != null)
                                    matchFingers(1);
                            } else {
                                rightIsoTemplate = new byte[fingerData.ISOTemplate().length];
                                System.arraycopy(fingerData.ISOTemplate(), 0, rightIsoTemplate, 0, fingerData.ISOTemplate().length);
                                rightIcsTemplate = engine.GetICSTemplate(fingerData.FingerImage());
                                setRightScanVisibility(View.GONE);
                                if (leftIsoTemplate != null)
                                    matchFingers(2);
                            }
                        }
                }
                catch (Exception e){
                    isCapturing = false;
                    setLeftScanVisibility(View.GONE);
                    setRightScanVisibility(View.GONE);
                }
            }
        }).start();
    }

    /**
     * Offers camera or gallery; each choice starts its intent and then dismisses the dialog. The
     * result comes back through onActivityResult.
     */
    private void showImageSourceDialog() {
        try {
            imageSourceDialog = new AddPhotoDialog(this, this);
            imageSourceDialog.show();

            imageSourceDialog.tvCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCamera();
                    imageSourceDialog.dismiss();
                }
            });

            imageSourceDialog.tvLibrary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openGallery();
                    imageSourceDialog.dismiss();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ACTION_IMAGE_CAPTURE is sent without an output URI, so the camera app returns a thumbnail
     * bitmap in the "data" extra, which ImageLoadTask reads.
     */
    private void openCamera() {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, cameraRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while mfsDevice is null. On failure it hides both scan lines and shows the
     * device error; exceptions are only logged.
     */
    private void initDevice() {
        try {
            if (mfsDevice != null) {
                int ret = mfsDevice.Init();
                if (ret != 0) {
                    isDeviceInitialized = false;
                    setRightScanVisibility(View.GONE);
                    setLeftScanVisibility(View.GONE);
                    showMessage(mfsDevice.GetErrorMsg(ret), true);
                } else {
                    isDeviceInitialized = true;
                    showMessage("Init Success", false);
                }
            }
        } catch (Exception ex) {
            Log.e("INIT Error:",ex.toString());
        }
    }

    /**
     * Without USB permission the device is marked detached and nothing else runs. For the two
     * vendor ids listed, one product id gets its firmware loaded and the other is initialized,
     * which is the only place deviceAttached becomes true. Other ids are ignored.
     */
    @Override
    public void OnDeviceAttached(int vid, int pid, boolean hasPermission) {
        int ret;
        if (!hasPermission) {
            deviceAttached=false;
            showMessage("Permission denied", true);
            return;
        }
        if (vid == 1204 || vid == 11279) {
            if (pid == 34323) {
                if (mfsDevice == null) return;
                ret = mfsDevice.LoadFirmware();
                if (ret != 0) {
                    showMessage(mfsDevice.GetErrorMsg(ret), true);
                } else {
                    showMessage("Load Firmware Success", false);
                }
            } else if (pid == 4101) {
                if (mfsDevice == null) return;
                ret = mfsDevice.Init();
                if (ret != 0) {
                    isDeviceInitialized = false;
                    setLeftScanVisibility(View.GONE);
                    setRightScanVisibility(View.GONE);
                    showMessage(mfsDevice.GetErrorMsg(ret), true);
                } else {
                    deviceAttached = true;
                    isDeviceInitialized = true;
                    showMessage("Init Success", false);
                }
            }
        }
    }

    /**
     * A running capture is stopped before UnInit. The object is kept but deviceAttached is now
     * false, so the next finger tap disposes it and builds a new one.
     */
    @Override
    public void OnDeviceDetached() {
        try {
            deviceAttached=false;
            if (isCapturing && mfsDevice != null) {
                mfsDevice.StopAutoCapture();
            }
            if (mfsDevice != null) {
                mfsDevice.UnInit();
            }
            setLeftScanVisibility(View.GONE);
            setRightScanVisibility(View.GONE);
            showMessage("Device removed", true);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Reports the library's host-check failure text as an error message.
     */
    @Override
    public void OnHostCheckFailed(String err) {
        showMessage(err,true);
    }

    /**
     * Steps in order: engine present (otherwise license dialog), both ICS templates on the model,
     * duplicate search, removal of any existing engine entry for the id, then registerUser. empId
     * must parse as an int; a non-numeric id throws, and the outer catch stops the save without a
     * message.
     */
    public void saveUser(RegisterDataModel newUser) {
        try {
            if (newUser == null)
                return;

            if (engine == null || engine.garnetor == null) {
                licenseDialog = new LicNotFoundDialog(this);
                licenseDialog.show();
                return;
            }

            // submitForm copies these fields from leftIcsTemplate and rightIcsTemplate, so passing
            // this check means both fields below are non-null as well.
            if (newUser.image_name_left_ics == null || newUser.image_name_right_ics == null) {
                showMessage("Please capture fingerprint again", true);
                return;
            }
            List<byte[]> fmrs = new ArrayList<>();
            if (leftIcsTemplate != null)
                fmrs.add(leftIcsTemplate);

            if (rightIcsTemplate != null)
                fmrs.add(rightIcsTemplate);

            // An empty list would give the engine nothing to search or register, so the save stops
            // silently.
            if (fmrs.size() <= 0)
                return;

            if (isDuplicateFinger(Integer.parseInt(newUser.empId), fmrs))
                return;

            try {
                // The result of RemoveUser is ignored, so registration goes ahead whether or not
                // the id was enrolled before.
                engine.RemoveUser(Integer.parseInt(newUser.empId));
                registerUser(fmrs, newUser);
            }catch (Exception e){e.printStackTrace();}

        }
        catch (Exception e){e.printStackTrace();}
    }

    /**
     * Registers the template list under the numeric id. If the engine reports "User id already
     * exists", it removes the id and retries once; any other failure, or a failed retry, shows
     * LastError and returns. Both success paths mark the model as having engine data, update the
     * stored row, show a toast, notify the receiver and EventBus subscribers, and clear the form.
     * finish is reached only after one of them.
     */
    public void registerUser(List<byte[]> fmrs, RegisterDataModel newUser) {
        try {
            if (!engine.RegisterUserAs(fmrs, Integer.parseInt(newUser.empId))) {
                if (engine.LastError.contains("User id already exists")) {
                    // If removal fails, the method returns without a message and the activity
                    // stays open.
                    if(engine.RemoveUser(Integer.parseInt(newUser.empId))){}
                    else
                        return;

                    if (!engine.RegisterUserAs(fmrs, Integer.parseInt(newUser.empId))) {
                        showErrorDialog(engine.LastError);
                        return;
                    } else {
                        newUser.isEngineDataAvailable="1";
                        // The row to update is keyed by the current text of the id field.
                        userRepository.updateEmployee(newUser,edtId.getText().toString());
                        Toast.makeText(this, "Update successfully", Toast.LENGTH_LONG).show();
                        // The receiver reads this static field, so it must be set before the
                        // broadcast is sent.
                        SaveDeviceUsersReqResReceiver.currentUser=newUser;
                        sendBroadcast(new Intent(this, SaveDeviceUsersReqResReceiver.class));
                        EventBus.getDefault().post(new ValueHolder("updateUser"));
                        clearForm();
                    }
                } else {
                    showErrorDialog(engine.LastError);
                    return;
                }
            } else {
                newUser.isEngineDataAvailable="1";
                userRepository.updateEmployee(newUser,edtId.getText().toString());
                Toast.makeText(this, "Update successfully", Toast.LENGTH_LONG).show();
                SaveDeviceUsersReqResReceiver.currentUser=newUser;
                sendBroadcast(new Intent(this, SaveDeviceUsersReqResReceiver.class));
                EventBus.getDefault().post(new ValueHolder("updateUser"));
                clearForm();
            }
            finish();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Compares the two ISO templates. A negative score is a device error code. A score of 1100 or
     * more counts as the same finger captured on both sides, and the side just captured is
     * discarded: its two templates are nulled, its captured flag cleared and its image reset.
     * Example: right already captured, left captured with score 1500 gives left cleared and an
     * error message; a score of 800 gives "Capture Success". Runs on the capture worker, so image
     * resets go through runOnUiThread.
     */
    public void matchFingers(int clickedFinger) {
        try {
            int matchScore = mfsDevice.MatchISO(leftIsoTemplate, rightIsoTemplate);
            if (matchScore < 0) {
                showMessage("Error: " + matchScore + "(" + mfsDevice.GetErrorMsg(matchScore) + ")", true);
            } else {
                if (matchScore >= 1100) {
                    if (clickedFinger == 1) {
                        leftIcsTemplate = null;
                        leftIsoTemplate = null;
                        leftCaptured=false;
                        showMessage("This Finger Already Match With Right finger", true);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                img_regFingerLeft.setImageResource(R.drawable.fp);
                            }
                        });
                    } else {
                        rightIcsTemplate = null;
                        rightIsoTemplate = null;
                        rightCaptured=false;
                        showMessage("This Finger Already Match With Left finger", true);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                img_regFingerRight.setImageResource(R.drawable.fp);
                            }
                        });

                    }
                } else {
                    showMessage("Capture Success", false);

                }

            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Edit mode only runs when the intent has extras and the repository finds the id; otherwise
     * the form stays blank for a new registration. With isOrientationChange false, the photo and
     * the templates of each side not freshly captured are reloaded from the record. With true,
     * only the values already in memory are redrawn. A side's success tick shows only when it
     * holds a stored ICS template and no fresh capture.
     */
    public void loadUser(boolean isOrientationChange) {
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String empId = extras.getString("user", "");
                //If empID passed in intent key then show Edit mode else show Register Mode of Form
                userModel = new RegisterDataModel();
                // May return null when no row matches the id, in which case nothing below runs.
                userModel = userRepository.getEmployeeDetails(empId);

                if (userModel != null) {
                    // The id is locked in edit mode because registerUser uses it as the key for
                    // the row update.
                    edtId.setEnabled(false);
                    edtId.setText(userModel.empId);
                    email=userModel.Email;
                    edtUsername.setText(userModel.empName);

                    if (!isOrientationChange) {
                        userImageBytes = userModel.image_user;
                        if (userImageBytes != null) {
                            Bitmap userBitmap = BitmapFactory.decodeByteArray(userImageBytes, 0, userImageBytes.length);
                            if (userBitmap != null)
                                img_user.setImageBitmap(userBitmap);
                        } else {
                            img_user.setImageResource(R.drawable.user_1);
                        }
                        // A fresh capture hides the tick and keeps the new templates, so a later
                        // onResume does not put the stored ones back.
                        if (leftCaptured){
                            img_success_left.setVisibility(View.GONE);
                        }
                        else{
                            leftIsoTemplate = userModel.image_name_left;
                            leftIcsTemplate = userModel.image_name_left_ics;
                            if (leftIcsTemplate != null && !leftIcsTemplate.equals(""))
                                img_success_left.setVisibility(View.VISIBLE);
                            else
                                img_success_left.setVisibility(View.GONE);
                        }


                        if (rightCaptured)
                            img_success_right.setVisibility(View.GONE);
                        else {
                            rightIsoTemplate = userModel.image_name_right;
                            rightIcsTemplate = userModel.image_name_right_ics;
                            if (rightIcsTemplate != null && !rightIcsTemplate.equals(""))
                                img_success_right.setVisibility(View.VISIBLE);
                            else
                                img_success_right.setVisibility(View.GONE);
                        }

                    } else {
                        // After a configuration change the photo is redrawn from userImageBytes,
                        // which holds any photo picked since the record was loaded.
                        if (userImageBytes != null) {
                            Bitmap userBitmap = BitmapFactory.decodeByteArray(userImageBytes, 0, userImageBytes.length);
                            if (userBitmap != null)
                                img_user.setImageBitmap(userBitmap);
                        } else
                            img_user.setImageResource(R.drawable.user_1);

                        if (leftCaptured)
                            img_success_left.setVisibility(View.GONE);
                        else {
                            if (leftIcsTemplate != null && !leftIcsTemplate.equals(""))
                                img_success_left.setVisibility(View.VISIBLE);
                            else
                                img_success_left.setVisibility(View.GONE);
                        }
                        if (rightCaptured)
                            img_success_right.setVisibility(View.GONE);
                        else {
                            if (rightIcsTemplate != null && !rightIcsTemplate.equals(""))
                                img_success_right.setVisibility(View.VISIBLE);
                            else
                                img_success_right.setVisibility(View.GONE);
                        }

                    }

                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Checks run in order and only the first failure is shown. Example: photo present, id "12",
     * name blank shows "Please enter Name". When every check passes, a fresh model is built from
     * the trimmed fields and current templates and handed to saveUser.
     */
    public void submitForm() {
        try {
            if (userImageBytes==null){
                showMessage("Please select profile picture", true);
            }
            else if (edtId.getText().toString()==null || edtId.getText().toString().trim().equals("")) {
                showMessage("Please enter Id", true);
            }
             else if (edtUsername.getText().toString().trim() == null || edtUsername.getText().toString().trim().equals("")) {
                showMessage("Please enter Name", true);
            } else if (leftIsoTemplate==null && rightIsoTemplate==null) {
                showMessage("Please capture  fingerprint", true);
            } else if (leftIsoTemplate==null){
                showMessage("Please capture Left fingerprint", true);

            }
            else if (rightIsoTemplate==null ){
                showMessage("Please capture Right fingerprint", true);

            }

            else {
                userModel=new RegisterDataModel();
                userModel.empId=edtId.getText().toString().trim();
                userModel.empName=edtUsername.getText().toString().trim();
                userModel.Email=email;
                userModel.image_name_left_ics=leftIcsTemplate;
                userModel.image_name_right_ics=rightIcsTemplate;
                userModel.image_name_left=leftIsoTemplate;
                userModel.image_name_right=rightIsoTemplate;
                userModel.isUpload="0";
                if (userImageBytes!=null)
                userModel.image_user=userImageBytes;
                saveUser(userModel);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Resets the text fields, the photo and finger images, the message line and all four
     * templates.
     */
    public void clearForm() {
        try {
            edtUsername.setText("");
            edtId.setText("");
            img_user.setImageDrawable(getResources().getDrawable(R.drawable.user_1));
            img_regFingerRight.setImageResource(R.drawable.fp);
            img_regFingerLeft.setImageResource(R.drawable.fp);
            txt_regMessage.setText("");
            leftIcsTemplate = null;
            leftIsoTemplate = null;
            rightIcsTemplate = null;
            rightIsoTemplate = null;

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * On RESULT_OK, a gallery result with data loads from its URI and a camera result loads the
     * thumbnail from the intent. The finally block sets skipReload whatever the result, even on
     * cancel, so the onResume that follows does not call loadUser.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == galleryRequestCode) {
                    if (dataIntent != null) {
                        imageUri = dataIntent.getData();
                        new ImageLoadTask(imageUri, false, dataIntent).execute(new Void[0]);
                    }
                } else if (requestCode == cameraRequestCode) {
                    try {
                        new ImageLoadTask(null, true, dataIntent).execute(new Void[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            skipReload=true;
        }
    }


    /**
     * onPreExecute shows a non-cancelable progress dialog; doInBackground runs decodeImage on a
     * background thread; onPostExecute runs processImage on the UI thread, which compresses and
     * shows the result.
     */
    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask {
        private Uri imageUri;
        boolean fromCamera = false;
        ProgressDialog progressDialog;
        Intent dataIntent;

        ImageLoadTask(Uri uri, boolean fromCamera, Intent dataIntent) {
            imageUri = uri;
            this.fromCamera = fromCamera;
            this.dataIntent = dataIntent;
        }

        /**
         * Camera: the thumbnail is re-encoded as PNG at quality 100, decoded through MediaUtils,
         * previewed and stored as PNG bytes. Gallery: every byte behind the URI is read, decoded
         * and stored as PNG bytes. Returns a bitmap decoded from userImageBytes, or null when
         * there are none. An exception leaves userImageBytes as it was.
         */
        protected Bitmap decodeImage(Void... params) {
            if (fromCamera) {
                try {
                    Bitmap bitmap = (Bitmap) this.dataIntent.getExtras().get("data");
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    capturedBitmap=bitmap;
                    assert bitmap != null;
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    final Bitmap scaled=MediaUtils.decodeBitmapSafe(bytes.toByteArray());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_user.setImageBitmap(scaled);
                        }
                    });
                    userImageBytes = MediaUtils.toPngBytes(scaled);


                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                try {
                    if (dataIntent != null) {
                        // The result intent's URI takes precedence over the one passed to the
                        // constructor.
                        RegisterActivity.this.imageUri = dataIntent.getData();
                    }
                    Bitmap scaled =MediaUtils.decodeBitmapSafe(MediaUtils.readAllBytes(getContentResolver().openInputStream(RegisterActivity.this.imageUri)));
                    userImageBytes = MediaUtils.toPngBytes(scaled);
                    skipReload = true;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            skipReload = true;
            return userImageBytes == null ? null : BitmapFactory.decodeByteArray(userImageBytes, 0, userImageBytes.length);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog=new ProgressDialog(RegisterActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait..Compressing image");
            progressDialog.show();
        }

        @SuppressLint("WrongThread")
        protected void processImage(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try {
                long imageSizeBytes = userImageBytes.length;
                if (imageSizeBytes / 1024.0 > 50) {
                    userImageBytes = MediaUtils.compressImage(RegisterActivity.this,userImageBytes);
                }

                // The progress dialog is dismissed inside the posted runnable, together with
                // setting the decoded image.
                final Bitmap decodedBitmap=MediaUtils.decodeBitmapStream(userImageBytes);
                if (decodedBitmap!=null){
                    img_user.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog!=null){
                                if (progressDialog.isShowing())
                                progressDialog.dismiss();
                            }
                            img_user.setImageBitmap(decodedBitmap);
                        }
                    });

                }

            } catch (Exception ex) {
                userImageBytes = null;
                img_user.setImageResource(R.drawable.user_1);
                progressDialog.dismiss();
                ex.printStackTrace();
            }
        }

        @Override
        protected Bitmap doInBackground(Object[] params) {
            return decodeImage((Void[]) params);
        }

        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Object object) {
            processImage((Bitmap) object);
        }
    }

    /**
     * Dispatches on the view id. The photo picker and submit are ignored while a capture runs. A
     * finger tap first rebuilds the device object if no attach has succeeded, then, if no capture
     * is running, runs Init when needed, hides that side's tick, shows its scan line and starts
     * the capture.
     */
    @OnClick
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.img_user:
                    try {
                        if (!isCapturing)
                            showImageSourceDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.btn_signIn:
                    try {
                        if (!isCapturing)
                            submitForm();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Finishes directly, without the template clearing done in onBackPressed; the
                // device is released in onStop and onDestroy.
                case R.id.img_back:
                    finish();
                    break;

                case R.id.img_regFingerRight:
                    try {
                        // Until a device has attached successfully, each tap disposes the device
                        // object and replaces it with a new one bound to this activity.
                        if (!deviceAttached) {
                            if (mfsDevice == null) {
                                mfsDevice = new MFS100(this);
                            } else {
                                mfsDevice.Dispose();
                                mfsDevice = null;
                                mfsDevice = new MFS100(this);
                            }
                            mfsDevice.SetApplicationContext(this);
                        }
                    }catch (Exception e){e.printStackTrace();}
                    // Rebuilding the device above happens even during a capture, but this block
                    // does nothing until the running capture clears isCapturing.
                    try {
                        if (!isCapturing) {
                            if (!isDeviceInitialized)
                                initDevice();

                            // The tick for the stored template is hidden because a new capture
                            // will replace it.
                            if (img_success_right.getVisibility() == View.VISIBLE)
                                img_success_right.setVisibility(View.GONE);
                            setLeftScanVisibility(View.GONE);
                            setRightScanVisibility(View.VISIBLE);
                            captureFinger(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.img_regFingerLeft:
                    try {
                        if (!deviceAttached) {
                            if (mfsDevice == null) {
                                mfsDevice = new MFS100(this);
                            } else {
                                mfsDevice.Dispose();
                                mfsDevice = null;
                                mfsDevice = new MFS100(this);
                            }
                            mfsDevice.SetApplicationContext(this);
                        }
                    }
                    catch (Exception e){e.printStackTrace();}
                    try {
                        if (!isCapturing) {
                            if (!isDeviceInitialized)
                                initDevice();

                            // Same sequence as the right finger, with id 1 so the result fills the
                            // left templates.
                            if (img_success_left.getVisibility() == View.VISIBLE)
                                img_success_left.setVisibility(View.GONE);

                            setLeftScanVisibility(View.VISIBLE);
                            setRightScanVisibility(View.GONE);
                            captureFinger(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the layout on a configuration change and binds the new views. It redraws the form
     * from memory with loadUser(true) and shows a fresh photo dialog if one was open. An open
     * license dialog is replaced after verifying the license again. Any running capture is stopped
     * and its scan lines hidden.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            setContentView(R.layout.activity_register);
            // setContentView creates new views, so the bound fields must be rebound before
            // anything touches them.
            ButterKnife.bind(this);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            userRepository = new DatabaseHelper(this);
            loadUser(true);
            itvMenu.setVisibility(View.GONE);
            setLeftScanVisibility(View.GONE);
            setRightScanVisibility(View.GONE);
            // The open dialog belongs to the old layout, so it is dismissed and a new one with the
            // same two listeners is shown.
            if (imageSourceDialog != null && imageSourceDialog.isShowing()) {
                imageSourceDialog.dismiss();
                imageSourceDialog = new AddPhotoDialog(this, this);
                imageSourceDialog.show();
                imageSourceDialog.tvCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCamera();
                        imageSourceDialog.dismiss();
                    }
                });

                imageSourceDialog.tvLibrary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openGallery();
                        imageSourceDialog.dismiss();
                    }
                });
            }

            if (licenseDialog != null && licenseDialog.isShowing()) {
                licenseDialog.dismiss();
                String message = "";
                try {
                    message = LicenseManager.verifyLicense(this);
                } catch (Exception e) {
                    AppLogger.writeErrorLog("MantraEngine.inItEngine.Exception: " + e);
                    message = e.toString();
                }
                // The dialog is shown again only when verification returned text and the engine's
                // LastError does not contain "1125".
                if (!message.equals("") && !LicenseManager.engine.LastError.contains("1125")) {
                    licenseDialog = new LicNotFoundDialog(this);
                    licenseDialog.show();
                    licenseDialog.viewHolder.tvDesc.setText(message);
                }
            }

            // The capture flag is cleared here only when a device object exists to stop.
            if (isCapturing){
                if (mfsDevice!=null){
                    mfsDevice.StopAutoCapture();
                    setLeftScanVisibility(View.GONE);
                    setRightScanVisibility(View.GONE);
                    isCapturing=false;
                }
            }
        }catch (Exception e){e.printStackTrace();}
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Does not load the user; onResume does that, so it also runs when the activity returns to the
     * foreground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        userRepository = new DatabaseHelper(this);
        itvMenu.setVisibility(View.GONE);
        errorDialog = new ErrorDialog(this);
    }

    /**
     * Stops a running capture before UnInit, clears all four templates, then lets the default back
     * handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isCapturing && mfsDevice != null) {
                mfsDevice.StopAutoCapture();
            }
            if (mfsDevice != null) {
                mfsDevice.UnInit();
            }
            leftIsoTemplate = null;
            rightIsoTemplate = null;
            leftIcsTemplate = null;
            rightIcsTemplate = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onBackPressed();
    }

    /**
     * Disposes the device only if onStop has not already released it and set it to null.
     */
    @Override
    protected void onDestroy() {
        try {
            if (mfsDevice != null) {
                mfsDevice.Dispose();
            }
        } catch (Exception e) {e.printStackTrace();}
        super.onDestroy();
    }

    /**
     * Received only between the register call in onStart and the unregister in onStop.
     * "deactiveDevice" starts DeviceDeactiveActivity in a new task that clears this one, then
     * finishes; "activeDevice" and any other value do nothing.
     */
    @Subscribe
    public void onMessageEvent(ValueHolder event) {
        switch (event.value) {
            case "deactiveDevice":
                Intent intent = new Intent(this, DeviceDeactiveActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;

            case "activeDevice":
                break;
        }
    }

    /**
     * Reloads the stored record on each resume unless an image result has set skipReload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!skipReload)
                loadUser(false);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Subscribes to EventBus and hides both scan lines. If no device object exists, one is created
     * bound to this activity; Init is left to a tap or the attach callback. If one exists, Init
     * runs on it and the result is shown.
     */
    @Override
    protected void onStart() {
        try {
            EventBus.getDefault().register(this);
            setLeftScanVisibility(View.GONE);
            setRightScanVisibility(View.GONE);
            if (mfsDevice == null) {
                mfsDevice = new MFS100(this);
                mfsDevice.SetApplicationContext(this);
            } else {
                int ret;
                try {
                    if (mfsDevice != null) {
                        ret = mfsDevice.Init();
                        if (ret != 0) {
                            showMessage(mfsDevice.GetErrorMsg(ret), true);
                        } else {
                            showMessage("Init Success", false);
                        }
                    }
                } catch (Exception ex) {
                    showMessage("Init failed, unhandled exception", true);
                }
            }
        }catch (Exception e){e.printStackTrace();}
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // Unregisters the registration made in onStart.
            EventBus.getDefault().unregister(this);
            // Hides the scan lines before the device is released.
            setLeftScanVisibility(View.GONE);
            setRightScanVisibility(View.GONE);

            // The device is released, the field set to null and marked uninitialised on every stop,
            // so the next tap runs Init again. Device callbacks and taps arriving after this create
            // or skip it through their own null checks.
            if (mfsDevice != null) {
                mfsDevice.UnInit();
                mfsDevice.Dispose();
                mfsDevice = null;
                isDeviceInitialized = false;
            }
        } catch (Exception e) {e.printStackTrace();}

        super.onStop();
    }
}
