/*
 * Fills a LicNotFoundDialog.ViewHolder's description text view and ok button from views found by
 * id under a given root, and unbind sets both back to null. A missing view or a wrong type makes
 * findRequiredViewAsType throw, naming the field.
 */
package com.rentevan.mfstab_minop.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class LicNotFoundDialog$ViewHolder_ViewBinding implements Unbinder {
    private LicNotFoundDialog.ViewHolder target;

    public LicNotFoundDialog$ViewHolder_ViewBinding(LicNotFoundDialog.ViewHolder target, View source) {
        this.target = target;

        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);

        target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", Button.class);
    }

    @Override
    public void unbind() {
        LicNotFoundDialog.ViewHolder target = this.target;
        // unbind works only once: the first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDesc = null;
        target.btnOk = null;
    }
}
