/*
 * Fills `TransactionListAdapter.MyViewHolder`'s view fields by finding each ID inside the row view
 * and casting it to the declared type. It fails as soon as a required view is missing or has the
 * wrong type. `unbind` releases the holder and sets every field to null, so a holder stays usable
 * only between construction and `unbind`.
 */
package com.rentevan.mfstab_minop.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class TransactionListAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private TransactionListAdapter.MyViewHolder target;

    /**
     * Each lookup uses ButterKnife's required-view helper, which throws when the row layout lacks
     * the ID or the view has a different type. So all seven views must exist in the inflated
     * layout.
     */
    public TransactionListAdapter$MyViewHolder_ViewBinding(TransactionListAdapter.MyViewHolder target, View source) {
        this.target = target;
        target.userPhoto = Utils.findRequiredViewAsType(source, R.id.userPhoto, "field 'userPhoto'", ImageView.class);
        target.user_name_id = Utils.findRequiredViewAsType(source, R.id.user_name_id, "field 'user_name_id'", TextView.class);
        target.inout_time = Utils.findRequiredViewAsType(source, R.id.inout_time, "field 'inout_time'", TextView.class);
        target.upload_status = Utils.findRequiredViewAsType(source, R.id.upload_status, "field 'upload_status'", TextView.class);
        target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
        target.txt_coma = Utils.findRequiredViewAsType(source, R.id.txt_coma, "field 'txt_coma'", TextView.class);
        target.Enroll_status = Utils.findRequiredViewAsType(source, R.id.Enroll_status, "field 'Enroll_status'", TextView.class);
    }

    @Override
    public void unbind() {
        TransactionListAdapter.MyViewHolder target = this.target;
        // A second `unbind` returns here, because the first one set `this.target` to null.
        if (target == null) {
            return;
        }
        this.target = null;
        target.userPhoto = null;
        target.user_name_id = null;
        target.inout_time = null;
        target.upload_status = null;
        target.user_name = null;
        target.txt_coma = null;
        target.Enroll_status = null;
    }
}
