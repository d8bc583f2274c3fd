/*
 * Fills an OpenChangePasswordDialog.ViewHolder with the old, new and confirm password fields and
 * its two buttons, found by id under a given root. unbind sets them back to null. Despite their
 * names, tvOk and tvCancel are bound as Button. A missing view or a wrong type makes
 * findRequiredViewAsType throw, naming the field.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class OpenChangePasswordDialog$ViewHolder_ViewBinding implements Unbinder {
    private OpenChangePasswordDialog.ViewHolder target;

    public OpenChangePasswordDialog$ViewHolder_ViewBinding(OpenChangePasswordDialog.ViewHolder holder,
                                                           View source) {
        this.target = holder;

        holder.edtOldPassword = Utils.findRequiredViewAsType(source, R.id.edtOldPassword, "field 'edtOldPassword'", EditText.class);

        holder.edtNewPassword = Utils.findRequiredViewAsType(source, R.id.edtNewPassword, "field 'edtNewPassword'", EditText.class);

        holder.edtConfPassword = Utils.findRequiredViewAsType(source, R.id.edtConfPassword, "field 'edtConfPassword'", EditText.class);

        holder.tvOk = Utils.findRequiredViewAsType(source, R.id.tvOk, "field 'tvOk'", Button.class);

        holder.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", Button.class);
    }

    @Override
    public void unbind() {
        OpenChangePasswordDialog.ViewHolder target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.edtOldPassword = null;
        target.edtNewPassword = null;
        target.edtConfPassword = null;
        target.tvOk = null;
        target.tvCancel = null;
    }
}
