/*
 * Connects AppDialogActivity's two TextView fields to their layout views when ButterKnife.bind
 * runs, and nulls them on unbind. Each lookup throws, naming the field, if the id is missing or
 * the view is not a TextView.
 */
package com.rentevan.mfstab_minop;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppDialogActivity_ViewBinding implements Unbinder {
  private AppDialogActivity target;

  public AppDialogActivity_ViewBinding(AppDialogActivity target, View source) {
    this.target = target;

    target.tvCancel_appUpdate = Utils.findRequiredViewAsType(source, R.id.tvCancel_appUpdate, "field 'tvCancel_appUpdate'", TextView.class);
    target.tvOk_appUpdate = Utils.findRequiredViewAsType(source, R.id.tvOk_appUpdate, "field 'tvOk_appUpdate'", TextView.class);
  }

  @Override
  public void unbind() {
    AppDialogActivity target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCancel_appUpdate = null;
    target.tvOk_appUpdate = null;
  }
}
