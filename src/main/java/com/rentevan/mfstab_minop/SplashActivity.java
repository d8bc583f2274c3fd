/*
 * Startup screen. If no server address is stored, it shows the server dialog and waits until a
 * valid address is saved; Cancel stops two services and ends the process. With a stored address,
 * or after saving one, it waits two seconds, opens MainActivity and finishes. The check runs in
 * onStart, so it repeats each time the activity becomes visible again.
 */
package com.rentevan.mfstab_minop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AddressValidator;
import com.rentevan.mfstab_minop.device.MediaUtils;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.dialog.ServerAddressDialog;
import com.rentevan.mfstab_minop.service.DeviceLocation;
import com.rentevan.mfstab_minop.service.MasterService;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created in onCreate, which the platform always runs before onStart reads it.
     */
    private SettingsPrefs prefManager;
    private String serverAddress = "";
    private DatabaseHelper dbHelper;

    /**
     * new Handler() uses the current thread's looper, and callers here are on the main thread, so
     * the Runnable runs there after 2000 ms. finish() removes the splash screen so Back from
     * MainActivity does not return to it.
     */
    private void openMainAfterDelay() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        dbHelper = new DatabaseHelper(this);
        prefManager = new SettingsPrefs(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            // An empty stored address sends the user to the dialog. Any other value goes straight
            // to the delayed open.
            if (prefManager.getServerAddress().equals(""))
            {
                final ServerAddressDialog dialog = new ServerAddressDialog(this);
                dialog.show();
                MediaUtils.applyPressAlpha(dialog.viewHolder.tvOk);
                MediaUtils.applyPressAlpha(dialog.viewHolder.tvCancel);
                // In this branch the address is empty, so a stored port "8080" shows as ":8080".
                // The port is cleared once OK saves the address.
                if (prefManager.getServerPort() != null && !prefManager.getServerPort().equals("")) {
                    dialog.viewHolder.edtServer.setText(prefManager.getServerAddress() + ":" + prefManager.getServerPort());
                } else
                    dialog.viewHolder.edtServer.setText(prefManager.getServerAddress());

                dialog.viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both services are stopped before System.exit(0), which ends the whole
                        // process, so the app does not continue without a server address.
                        stopService(new Intent(SplashActivity.this, DeviceLocation.class));
                        stopService(new Intent(SplashActivity.this, MasterService.class));
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                // Same checks as the settings server dialog. A successful save dismisses the dialog
                // and opens MainActivity after the same delay as a stored address.
                dialog.viewHolder.tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String serverAddress = dialog.viewHolder.edtServer.getText().toString();
                        if (serverAddress.equals("")) {
                            dialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                            dialog.viewHolder.tv_error.setText("Please enter  server address");
                        } else {
                            if (serverAddress.contains("http://") || serverAddress.contains("https://")) {
                                if (serverAddress.split("//").length > 1) {
                                    String strAddressWithoutPort = serverAddress.split("//")[1];
                                    String[] strAddressPart = strAddressWithoutPort.split("\\.");
                                    int iTestNumber = 0;
                                    try {
                                        iTestNumber = Integer.parseInt(strAddressPart[0]);
                                    } catch (Exception ignored) {
                                    }
                                    if (iTestNumber != 0) {
                                        if (strAddressWithoutPort.contains(":")) {
                                            strAddressWithoutPort = strAddressWithoutPort.split(":")[0];
                                        }
                                        AddressValidator addressValidate = new AddressValidator();
                                        boolean isValidAddress = addressValidate.isValidAddress(strAddressWithoutPort);
                                        if (isValidAddress) {
                                            dialog.viewHolder.tv_error.setVisibility(View.GONE);
                                            prefManager.setServerPort("");
                                            prefManager.setServerAddress(serverAddress);
                                            dialog.dismiss();
                                            openMainAfterDelay();
                                        } else {
                                            dialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                            dialog.viewHolder.tv_error.setText("Please enter valid server address");
                                        }
                                    } else {
                                        prefManager.setServerPort("");
                                        prefManager.setServerAddress(serverAddress);
                                        dialog.dismiss();
                                        openMainAfterDelay();
                                    }
                                } else {
                                    // A scheme with nothing after "//" keeps the dialog open with
                                    // the inline error only.
                                    dialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                    dialog.viewHolder.tv_error.setText("Please enter valid server address");
                                }
                            } else {
                                dialog.viewHolder.tv_error.setVisibility(View.VISIBLE);
                                dialog.viewHolder.tv_error.setText("Please write http:// in address");
                            }

                        }
                    }
                });
            }
            else {
                // Stored address found, so no dialog is shown.
                openMainAfterDelay();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


}
