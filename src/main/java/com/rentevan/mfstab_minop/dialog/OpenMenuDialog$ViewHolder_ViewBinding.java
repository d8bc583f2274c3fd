/*
 * Fills an OpenMenuDialog.ViewHolder with its message text view, password field, and ok and cancel
 * buttons, found by id under a given root. unbind sets them back to null. tvOk and tvCancel are
 * bound as Button. A missing view or a wrong type makes findRequiredViewAsType throw, naming the
 * field.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class OpenMenuDialog$ViewHolder_ViewBinding implements Unbinder {
    private OpenMenuDialog.ViewHolder target;

    public OpenMenuDialog$ViewHolder_ViewBinding(OpenMenuDialog.ViewHolder holder,
                                                 View source) {
        this.target = holder;

        holder.tvMessage = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);

        holder.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);

        holder.tvOk = Utils.findRequiredViewAsType(source, R.id.tvOk, "field 'tvOk'", Button.class);

        holder.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", Button.class);
    }

    @Override
    public void unbind() {
        OpenMenuDialog.ViewHolder target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMessage = null;
        target.edtPassword = null;
        target.tvOk = null;
        target.tvCancel = null;
    }
}
