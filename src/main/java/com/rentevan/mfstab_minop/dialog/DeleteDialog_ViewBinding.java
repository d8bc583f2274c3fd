/*
 * Assigns DeleteDialog's four bound text views from views found by id under a given root, and
 * unbind sets them back to null. edtUserId is not assigned here, because the dialog receives it
 * through its constructor. A missing view or a wrong type makes findRequiredViewAsType throw,
 * naming the field.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class DeleteDialog_ViewBinding implements Unbinder {
    private DeleteDialog target;

    public DeleteDialog_ViewBinding(DeleteDialog target, View source) {
        this.target = target;

        target.tvOk_delete = Utils.findRequiredViewAsType(source, R.id.tvOk_delete, "field 'tvOk_delete'", TextView.class);

        target.tvCancel_delete = Utils.findRequiredViewAsType(source, R.id.tvCancel_delete, "field 'tvCancel_delete'", TextView.class);

        target.tvEmpID = Utils.findRequiredViewAsType(source, R.id.tvEmpID, "field 'tvEmpID'", TextView.class);

        target.tv_username =
                Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    }

    @Override
    public void unbind() {
        DeleteDialog target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvOk_delete = null;
        target.tvCancel_delete = null;
        target.tvEmpID = null;
        target.tv_username = null;
    }
}
