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

        target.tvOk_delete = Utils.a(source, R.id.tvOk_delete, "field 'tvOk_delete'", TextView.class);

        target.tvCancel_delete = Utils.a(source, R.id.tvCancel_delete, "field 'tvCancel_delete'", TextView.class);

        target.tvEmpID = Utils.a(source, R.id.tvEmpID, "field 'tvEmpID'", TextView.class);

        target.tv_username =
                Utils.a(source, R.id.tv_username, "field 'tv_username'", TextView.class);
    }

}
