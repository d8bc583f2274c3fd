/*
 * Butter Knife binding that fills the six view fields of a ServerAddressDialog.ViewHolder by id
 * from a source view. The constructor does every lookup at once. unbind clears those fields and
 * the target reference.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

/**
 * ButterKnife.bind finds this class by the holder's binary name plus "_ViewBinding", so this exact
 * name, including the '$', is required.
 */
public class ServerAddressDialog$ViewHolder_ViewBinding implements Unbinder {
    private ServerAddressDialog.ViewHolder target;

    public ServerAddressDialog$ViewHolder_ViewBinding(ServerAddressDialog.ViewHolder target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException, naming the quoted field, if the id is
        // absent or the view has another type. Fields assigned before the failing lookup stay set.
        target.edtServer = Utils.findRequiredViewAsType(source, R.id.edtServer, "field 'edtServer'", EditText.class);
        target.tvPort = Utils.findRequiredViewAsType(source, R.id.tvPort, "field 'tvPort'", TextView.class);
        target.edtPort = Utils.findRequiredViewAsType(source, R.id.edtPort, "field 'edtPort'", EditText.class);
        target.tvOk = Utils.findRequiredViewAsType(source, R.id.tvOk, "field 'tvOk'", TextView.class);
        target.tvCancel = Utils.findRequiredViewAsType(source, R.id.tvCancel, "field 'tvCancel'", TextView.class);
        target.tv_error = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tv_error'", TextView.class);
    }

    @Override
    public void unbind() {
        // Releases the bound views
        if (target == null) {
            // A second unbind returns here, because the first call nulled target.
            return;
        }
        target.edtServer = null;
        target.tvPort = null;
        target.edtPort = null;
        target.tvOk = null;
        target.tvCancel = null;
        target.tv_error = null;
        // Dropping the holder reference lets unbind run more than once without a
        // NullPointerException.
        target = null;
    }

}
