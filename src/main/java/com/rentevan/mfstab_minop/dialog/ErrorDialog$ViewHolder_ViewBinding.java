/*
 * Fills an ErrorDialog.ViewHolder's message text view and ok button from views found by id under a
 * given root, and unbind sets both back to null. A missing view or a wrong type makes
 * findRequiredViewAsType throw, naming the field.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class ErrorDialog$ViewHolder_ViewBinding implements Unbinder {
    private ErrorDialog.ViewHolder target;

    public ErrorDialog$ViewHolder_ViewBinding(ErrorDialog.ViewHolder holder, View source) {
        this.target = holder;

        holder.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);

        holder.btnOk_error = Utils.findRequiredViewAsType(source, R.id.btnOk_error, "field 'btnOk_error'", Button.class);
    }

    @Override
    public void unbind() {
        ErrorDialog.ViewHolder target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvError = null;
        target.btnOk_error = null;
    }
}
