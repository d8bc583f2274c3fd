/*
 * Shows a title-less, display-sized "about" dialog. It fills five text views from DeviceInfo
 * lookups (device id, the MAC address of the "wlan0" interface, the Wi-Fi SSID) and from two fixed
 * version values. The activity passed in is the context used for the device id and SSID lookups.
 * Only the OK view is kept as a public field, and tapping it dismisses the dialog.
 */
package com.rentevan.mfstab_minop.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.device.DeviceInfo;

public class BasicInformationDialog extends Dialog {

    public TextView tvAboutOk;
    private final Context context;
    private final Activity activity;

    public BasicInformationDialog(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
    }

    /**
     * SetTextI18n is suppressed because setText receives raw strings, including the literal
     * version name, rather than string resources.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_basic_information);
        // Uses the same sizing as the other dialogs: the copied window attributes get the default
        // display's width and height, with a transparent background.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(getWindow().getAttributes());
        Point displaySize = new Point();
        wm.getDefaultDisplay().getSize(displaySize);
        lp.width = displaySize.x;
        lp.height = displaySize.y;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // These views are local, so callers can only reach tvAboutOk; their text is set once here
        // and is not refreshed while the dialog stays open.
        final TextView tvImei = findViewById(R.id.tvIMEI);
        final TextView tvMacId = findViewById(R.id.tvMacId);
        final TextView tvWifiName = findViewById(R.id.tvWifiName);
        final TextView tvVersionName = findViewById(R.id.tvVersionName);
        final TextView tvVersionCode = findViewById(R.id.tvVersinCode);

        tvAboutOk = findViewById(R.id.txt_about_ok);

        // If the lookup returns a null object, String.valueOf renders it as the text "null"
        // instead of leaving the field empty.
        tvImei.setText(String.valueOf(DeviceInfo.getDeviceId(activity)));
        tvMacId.setText(String.valueOf(DeviceInfo.getMacAddress("wlan0")));
        tvWifiName.setText(DeviceInfo.getWifiSsid(activity));
        // Version name and code are literals, not read from the installed package info, so
        // changing the app's version does not change what appears here.
        tvVersionName.setText("1.12");
        tvVersionCode.setText(String.valueOf(13));

        tvAboutOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing is the only action; no result is passed back to the caller.
                dismiss();
            }
        });

    }
}
