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

        holder.tvMessage = Utils.a(source, R.id.tvMessage, "field 'tvMessage'", TextView.class);

        holder.edtPassword = Utils.a(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);

        holder.tvOk = Utils.a(source, R.id.tvOk, "field 'tvOk'", Button.class);

        holder.tvCancel = Utils.a(source, R.id.tvCancel, "field 'tvCancel'", Button.class);
    }

}
