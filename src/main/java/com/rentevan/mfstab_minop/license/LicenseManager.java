/*
 * Keeps a single shared MultiEngine and the location of the device licence file. verifyLicense
 * creates the engine lazily and reads the licence file. It requires the file to contain this
 * device's id, then initialises the engine with the licence bytes, the licence directory and
 * dbName. It returns an error text, which is empty on success. saveLicense replaces the licence
 * file and deleteLicense removes it. Every path comes from getLicenseDir, which creates the
 * directory when it is absent.
 */
package com.rentevan.mfstab_minop.license;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.rentevan.mfstab_minop.device.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;

import mantra.multiengine.MultiEngine;

public class LicenseManager {
    /**
     * Shared across the app: DeleteDialog requires this engine and its garnetor to be non-null
     * before it removes any user.
     */
    public static MultiEngine engine;
    private static String dbName = "MFSTAB.db";
    private static String dbPath = "/MFSTAB_MINOP/Database/";
    private static String licenseFileName = "device.lic";

    /**
     * Sets dbName to null, so any later InitManEngine call from verifyLicense receives a null
     * database name.
     */
    public static String clearDbName() {
        String errorMsg = "";
        try {
            dbName = null;
        } catch (Exception e) {
            errorMsg = "uninit_engine Failed";
        }
        return errorMsg;
    }

    @SuppressLint("NewApi")
    public static String verifyLicense(Context context) {
        String errorMsg = "";
        try {
            if (engine == null) {
                engine = new MultiEngine();
            }
            // getLicenseDir returns a path without a trailing separator, hence the explicit "/".
            byte[] licFileData = engine.readFile(getLicenseDir() + "/" + licenseFileName);
            boolean isInitManEngineSuccess = false;
            if (licFileData != null) {
                String lic = new String(licFileData, "UTF-8");
                String deviceId = DeviceInfo.getDeviceId(context);
                // The licence file must contain this device's id
                if (!lic.contains(deviceId)) {
                    errorMsg = "Invalid Licence. Please contact device administrator.";
                    return errorMsg;
                }
                // InitManEngine runs only while garnetor is null. When garnetor is already set,
                // the flag stays false and engine.LastError is returned as the message.
                if (null == engine.garnetor) {
                    isInitManEngineSuccess = engine.InitManEngine(licFileData, getLicenseDir(), dbName);
                }
                if (!isInitManEngineSuccess) {
                    errorMsg = engine.LastError;
                }
            } else {
                Toast.makeText(context, "Licence not found. Please contact device administrator.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            errorMsg = "Licence not found. Please contact device administrator.";
        }
        return errorMsg;
    }

    public static boolean saveLicense(byte[] byteData) {
        Boolean isSuccess = false;
        try {

            File file = new File(getLicenseDir(), licenseFileName);
            // The old file is removed before the new one is written. If the write then fails, no
            // licence file remains and false is returned.
            deleteLicense();
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(byteData);
            fos.close();
            isSuccess = true;
        } catch (Exception e) {
            Log.e("Error", "Write License", e);
            isSuccess = false;
        }
        return isSuccess;
    }

    public static void deleteLicense() {

        try {
            File file = new File(getLicenseDir(), licenseFileName);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Log.e("Error", "Delete License", e);
        }
    }

    private static String getLicenseDir() {
        String licPath = "";
        try {
            // The directory lies under the external storage root:
            // /Android/data/com.rentevan.mfstab_minop/MFSTAB_MINOP/Database. It is created on
            // demand with mkdirs.
            licPath = "/Android/data/com.rentevan.mfstab_minop" + dbPath;
            File file = new File(android.os.Environment.getExternalStorageDirectory(), licPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The absolute form carries no trailing slash, so callers join it with "/" or pass it
            // as a parent to File.
            licPath = file.getAbsolutePath();
        } catch (Exception ex) {

        }
        return licPath;
    }
}
