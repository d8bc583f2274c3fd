package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class AppUpdateDialog_ViewBinding implements Unbinder {
    private AppUpdateDialog target;

    public AppUpdateDialog_ViewBinding(AppUpdateDialog target, View source) {
        this.target = target;

        target.tvCancel_appUpdate = Utils.a(source, R.id.tvCancel_appUpdate, "field 'tvCancel_appUpdate'", TextView.class);

        target.tvOk_appUpdate = Utils.a(source, R.id.tvOk_appUpdate, "field 'tvOk_appUpdate'", TextView.class);
    }

}
