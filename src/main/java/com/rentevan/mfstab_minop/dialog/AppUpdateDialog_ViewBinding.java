/*
 * Assigns AppUpdateDialog's two text-view fields from views found by id under a given root, and
 * unbind sets them back to null. findRequiredViewAsType throws when a view is missing or has the
 * wrong type, and the field description is used in that error.
 */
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

        target.tvCancel_appUpdate = Utils.findRequiredViewAsType(source, R.id.tvCancel_appUpdate, "field 'tvCancel_appUpdate'", TextView.class);

        target.tvOk_appUpdate = Utils.findRequiredViewAsType(source, R.id.tvOk_appUpdate, "field 'tvOk_appUpdate'", TextView.class);
    }

    @Override
    public void unbind() {
        AppUpdateDialog target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCancel_appUpdate = null;
        target.tvOk_appUpdate = null;
    }
}
