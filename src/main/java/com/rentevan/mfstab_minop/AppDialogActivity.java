/*
 * Shows an app-update prompt and, when the user confirms, downloads a new APK over HTTP to
 * external storage, checks its signatures against the installed app and hands the file to the
 * system installer. The "isForceFully" intent extra decides whether a cancel button exists.
 * Cancelling, or a non-forced install, stores the current short date through setAppDialogDate. The
 * OK click starts DownloadTask only when a network is available. The task shows a progress dialog,
 * streams the file while posting progress to the UI thread, and its onPostExecute runs installApk.
 * The byte counters and the dialog views are activity fields shared by the background loop and the
 * UI runnables.
 */
package com.rentevan.mfstab_minop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.NetworkUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class AppDialogActivity extends Activity {

    /**
     * Static, so it is shared by every instance of this activity; onStart raises it and onStop
     * lowers it, so it reads true only while the screen is visible.
     */
    public static boolean isActive = false;
    @BindView(R.id.tvCancel_appUpdate)
    public TextView tvCancel_appUpdate;
    Dialog progressDialog;
    TextView progressText;
    /**
     * Running total of bytes written. The background loop adds to it and the UI runnables read it;
     * it is reset to zero after both a finished and a failed download, so a retry counts from
     * zero.
     */
    int downloadedBytes = 0;
    /**
     * Content length reported by the server; it is the progress bar maximum and the divisor for
     * the percentage text.
     */
    int totalBytes = 0;
    ProgressBar progressBar;
    @BindView(R.id.tvOk_appUpdate)
    public TextView tvOk_appUpdate;
    private SettingsPrefs prefs;
    /**
     * Defaults to false, so without the extra the prompt can be dismissed.
     */
    private boolean forceUpdate = false;

    /**
     * The back key is swallowed, so the screen closes only through the cancel button or the
     * non-forced branch of installApk, which calls finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The no-title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_appupdate);
        ButterKnife.bind(this);
        prefs = new SettingsPrefs(this);

        // Reading the extra is guarded, so a malformed intent leaves forceUpdate false instead of
        // crashing onCreate.
        try {
            if (getIntent() != null) {
                if (getIntent().hasExtra("isForceFully")) {
                    forceUpdate = getIntent().getBooleanExtra("isForceFully", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A forced update hides the cancel button, which leaves OK as the only way forward.
        if (forceUpdate) {
            tvCancel_appUpdate.setVisibility(View.GONE);
        } else {
            tvCancel_appUpdate.setVisibility(View.VISIBLE);
            tvCancel_appUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records when the prompt was last dismissed; installApk makes the same call
                    // before a non-forced install.
                    prefs.setAppDialogDate(MediaUtils.getCurrentDateTimeShort());
                    finish();
                }
            });
        }
        tvOk_appUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (NetworkUtils.isNetworkAvailable(AppDialogActivity.this)) {
                        // THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks
                        // instead of queueing it behind them on the default serial executor. Each
                        // click creates a new task and a new progress dialog.
                        new DownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        Toast.makeText(AppDialogActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Returns true only when the archive and the installed package both report at least one
     * signature and the two sets are equal. Comparing HashSets ignores order and duplicates, so an
     * archive with [A, B] matches an installed app with [B, A]. An unreadable archive, a missing
     * signature or any lookup exception yields false, which installApk treats as a failed
     * verification.
     */
    private boolean hasSameSignatures(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Path relative to the external storage root. The APK always gets the same file name here,
         * so each download replaces the previous one.
         */
        private String tempDir = "Android/data/com.rentevan.mfstab_minop/temp";
        private String apkName = "MFSTAB_MINOP(1-N).apk";
        File apkFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built on the UI thread before doInBackground starts, so progressBar
            // and progressText exist by the time the loop posts updates.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The URL comes from stored settings. A null or malformed value throws and lands
                // in the catch below, which reports a connection problem and returns "1".
                URL url = new URL(prefs.getDownloadApplink());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.setConnectTimeout(10000);
                connection.connect();

                // Any status other than 200 returns "1" before the file is touched, so installApk
                // skips installation and only dismisses the dialog.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "1";
                }

                File downloadDir = new File(Environment.getExternalStorageDirectory()
                        , tempDir);
                // The result of mkdirs is not checked. If the directory is missing, the
                // FileOutputStream below throws and the catch handles it.
                downloadDir.mkdirs();
                apkFile = new File(downloadDir, apkName);


                // Removes a leftover file from an earlier attempt before the new bytes are
                // written.
                if (apkFile.exists()) {
                    apkFile.delete();
                }


                FileOutputStream fos = new FileOutputStream(apkFile);


                InputStream is = connection.getInputStream();


                totalBytes = connection.getContentLength();
                // The maximum is set inside a runnable because views may only be touched on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setMax(totalBytes);
                    }

                });
                // Reads 1 KB at a time until read returns -1 at the end of the stream; each chunk
                // is written to the file before the UI update is posted.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    downloadedBytes += bytesRead;
                    fos.write(buffer, 0, bytesRead);
                    //set the downloaded bytes to the progress bar
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(downloadedBytes);
                            // Example: with totalBytes 2,048,000 and downloadedBytes 1,024,000,
                            // percent is 50.0 and the text reads "50%   50/100".
                            float percent = ((float) downloadedBytes / totalBytes) * 100;
                            progressText.setText((int) percent + "%   " + (int) percent + "/100");
                        }
                    });
                }


                fos.flush();
                //close the output stream when complete //
                fos.close();
                // close the input stream //
                is.close();
                // Clears the counters and dismisses the dialog on the UI thread. installApk later
                // calls isShowing on the same dialog, which is still a valid object after dismiss.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        downloadedBytes = 0;
                        totalBytes = 0;
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }

                });

            } catch (final Exception e) {
                // Every failure, including file and stream errors, shows the same connection
                // message and returns "1".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppDialogActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        downloadedBytes = 0;
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                    }

                });
                return "1";
            }
            // "0" marks success. installApk checks only for "1", so any other string counts as
            // success.
            return "0";
        }


        /**
         * Builds a custom progress dialog and stores its text and bar views in the activity fields
         * that the download loop updates. Exceptions are printed, not rethrown.
         */
        void showProgressDialog() {
            try {
                progressDialog = new Dialog(AppDialogActivity.this);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setContentView(R.layout.myprogressdialog);
                TextView titleText = progressDialog.findViewById(R.id.tv1);
                titleText.setText("Downloading application...");
                progressText = progressDialog.findViewById(R.id.cur_pg_tv);
                progressText.setText("Starting download...");
                progressDialog.show();
                // Non-cancelable, so neither the back key nor an outside tap can close it
                // mid-download.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressBar = progressDialog.findViewById(R.id.progress_bar);
                progressBar.setProgress(0);
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.green_progress));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs on the UI thread through onPostExecute. It dismisses the progress dialog, then on
         * success refuses to launch the installer unless the downloaded file has the same
         * signatures as this app, and deletes the file when that check fails.
         */
        protected void installApk(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (!result.equals("1")) {

                try {
                    if (apkFile == null || !hasSameSignatures(apkFile)) {
                        if (apkFile != null) {
                            apkFile.delete();
                        }
                        Toast.makeText(AppDialogActivity.this, "Downloaded application could not be verified", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For a non-forced update, the date is stamped and the activity finishes
                    // before the installer starts; for a forced one, it stays open behind the
                    // installer.
                    if (!forceUpdate) {
                        prefs.setAppDialogDate(MediaUtils.getCurrentDateTimeShort());
                        finish();
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(AppDialogActivity.this, getApplicationContext().getPackageName() + ".provider", apkFile);
                        Intent intent = new Intent(Intent.ACTION_VIEW, apkUri);
                        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // CLEAR_TASK takes effect only together with NEW_TASK; with both set, the
                        // installer starts in a fresh task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        // Before N, a plain file URI is handed to the installer directly.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            installApk(result);
        }

    }

}
