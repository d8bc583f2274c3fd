/*
 * Fills `UserListAdapter.MyViewHolder`'s six text and image fields and its selection checkbox by
 * finding each ID in the row view as its declared type. A missing or wrongly typed view makes
 * construction fail. `unbind` drops the holder reference and nulls every field, and a repeated
 * call does nothing.
 */
package com.rentevan.mfstab_minop.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rentevan.mfstab_minop.R;

public class UserListAdapter$MyViewHolder_ViewBinding implements Unbinder {
    private UserListAdapter.MyViewHolder target;

    /**
     * Each lookup throws if `source` has no view with that ID or the view is a different type.
     * That includes `error_msg` and `checkboxAll`, which the transaction list's binding does not
     * require.
     */
    public UserListAdapter$MyViewHolder_ViewBinding(UserListAdapter.MyViewHolder target, View source) {
        this.target = target;
        target.userPhoto = Utils.findRequiredViewAsType(source, R.id.userPhoto, "field 'userPhoto'", ImageView.class);
        target.user_name_id = Utils.findRequiredViewAsType(source, R.id.user_name_id, "field 'user_name_id'", TextView.class);
        target.user_name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'user_name'", TextView.class);
        target.upload_status = Utils.findRequiredViewAsType(source, R.id.upload_status, "field 'upload_status'", TextView.class);
        target.Enroll_status = Utils.findRequiredViewAsType(source, R.id.Enroll_status, "field 'Enroll_status'", TextView.class);
        target.error_msg = Utils.findRequiredViewAsType(source, R.id.error_msg, "field 'error_msg'", TextView.class);
        target.checkboxAll = Utils.findRequiredViewAsType(source, R.id.checkboxAll, "field 'checkboxAll'", CheckBox.class);
    }

    @Override
    public void unbind() {
        UserListAdapter.MyViewHolder target = this.target;
        // A repeated `unbind` stops here, because the first call already cleared `this.target`.
        if (target == null) {
            return;
        }
        this.target = null;
        target.userPhoto = null;
        target.user_name_id = null;
        target.user_name = null;
        target.upload_status = null;
        target.Enroll_status = null;
        target.error_msg = null;
        target.checkboxAll = null;
    }
}
