/*
 * Shows this device's id, wlan0 MAC address and OS release on an inactive-device screen, and
 * reacts to EventBus string messages while the screen is started. Each onStart registers with
 * EventBus and starts MasterService, and onStop unregisters, so events arrive only between those
 * calls. "onlineDevice" and "offlineDevice" swap the status icon, while "mainActivity" replaces
 * this screen with MainActivity. Leaving takes two back presses within two seconds.
 */
package com.rentevan.mfstab_minop;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.device.DeviceInfo;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.service.MasterService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DeviceDeactiveActivity extends AppCompatActivity {

    @BindView(R.id.tvIMEI)
    TextView tvIMEI;
    @BindView(R.id.tvMacId)
    TextView tvMacId;
    @BindView(R.id.tvOs)
    TextView tvOs;
    @BindView(R.id.tvOnlineOffline)
    TextView tvOnlineOffline;

    private boolean backPressedOnce=false;

    /**
     * Called once from onCreate, after binding, so the fields are already set.
     */
    private void showDeviceInfo() {
        tvIMEI.setText(DeviceInfo.getDeviceId(this));
        tvMacId.setText(DeviceInfo.getMacAddress("wlan0"));
        tvOs.setText(Build.VERSION.RELEASE);
    }

    @Override
    public void onBackPressed() {
        try {
            // A second press within 2000 ms performs the normal back action. For example, presses
            // at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms each show the toast.
            if (backPressedOnce) {
                super.onBackPressed();
                return;
            }
            backPressedOnce = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_deactive);
        ButterKnife.bind(this);
        showDeviceInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(ValueHolder event) {
        // Unlisted values are ignored; a null value makes the string switch throw
        // NullPointerException.
        switch (event.value){
            case "onlineDevice":
                tvOnlineOffline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.online_mode, 0, 0, 0);
                break;
            case "offlineDevice":
                tvOnlineOffline.setCompoundDrawablesWithIntrinsicBounds(R.drawable.offline_mode, 0, 0, 0);
                break;
            case "mainActivity":
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Called on every start. Starting a service that is already running delivers another
        // onStartCommand instead of creating a second instance.
        startService(new Intent(this, MasterService.class));
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
