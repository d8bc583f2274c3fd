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

        holder.edtOldPassword = Utils.a(source, R.id.edtOldPassword, "field 'edtOldPassword'", EditText.class);

        holder.edtNewPassword = Utils.a(source, R.id.edtNewPassword, "field 'edtNewPassword'", EditText.class);

        holder.edtConfPassword = Utils.a(source, R.id.edtConfPassword, "field 'edtConfPassword'", EditText.class);

        holder.tvOk = Utils.a(source, R.id.tvOk, "field 'tvOk'", Button.class);

        holder.tvCancel = Utils.a(source, R.id.tvCancel, "field 'tvCancel'", Button.class);
    }

}
