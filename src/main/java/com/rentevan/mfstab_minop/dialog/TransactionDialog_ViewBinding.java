/*
 * Butter Knife binding for TransactionDialog. The constructor finds ten views by id in the source
 * view and assigns them to the dialog's public fields; unbind sets all of them and the target to
 * null. ButterKnife.bind(this) inside TransactionDialog.onCreate reaches this class by name, with
 * the decor view as the source.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

/**
 * The name must be the target's class name plus "_ViewBinding", or ButterKnife cannot find it.
 */
public class TransactionDialog_ViewBinding implements Unbinder {
    private TransactionDialog target;

    public TransactionDialog_ViewBinding(TransactionDialog target, View source) {
        this.target = target;

        // Each required lookup throws IllegalStateException, citing the quoted field name, if the
        // id is missing or the view is not the expected type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
        target.tvEmpID = Utils.findRequiredViewAsType(source, R.id.tvEmpID, "field 'tvEmpID'", TextView.class);
        target.tv_username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'tv_username'", TextView.class);
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tvEmail, "field 'tvEmail'", TextView.class);
        target.tvPhoneNo = Utils.findRequiredViewAsType(source, R.id.tvPhoneNo, "field 'tvPhoneNo'", TextView.class);
        target.txt_tran_ok = Utils.findRequiredViewAsType(source, R.id.txt_tran_ok, "field 'txt_tran_ok'", TextView.class);
        target.tvLatitude = Utils.findRequiredViewAsType(source, R.id.tvLatitude, "field 'tvLatitude'", TextView.class);
        target.tvLongitude = Utils.findRequiredViewAsType(source, R.id.tvLongitude, "field 'tvLongitude'", TextView.class);
        // This is the only lookup expecting an ImageView; the layout's view types must match each
        // class given here.
        target.img_dialog_user = Utils.findRequiredViewAsType(source, R.id.img_dialog_user, "field 'img_dialog_user'", ImageView.class);
    }

    /**
     * After this call every view field is null, so the dialog's fields must not be read again.
     */
    @Override
    public void unbind() {
        // Releases the bound views
        if (target == null) {
            // A repeated unbind stops here, because target was cleared on the first call.
            return;
        }
        target.tvTitle = null;
        target.tvDesc = null;
        target.tvEmpID = null;
        target.tv_username = null;
        target.tvEmail = null;
        target.tvPhoneNo = null;
        target.txt_tran_ok = null;
        target.tvLatitude = null;
        target.tvLongitude = null;
        target.img_dialog_user = null;
        target = null;
    }

}
