/*
 * Connects DeviceDeactiveActivity's four TextView fields to their views, throwing with the field
 * name if any id is absent or of another type. unbind clears the target reference and all four
 * fields.
 */
package com.rentevan.mfstab_minop;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DeviceDeactiveActivity_ViewBinding implements Unbinder {
  private DeviceDeactiveActivity target;

  public DeviceDeactiveActivity_ViewBinding(DeviceDeactiveActivity target, View source) {
    this.target = target;

    target.tvIMEI = Utils.findRequiredViewAsType(source, R.id.tvIMEI, "field 'tvIMEI'", TextView.class);
    target.tvMacId = Utils.findRequiredViewAsType(source, R.id.tvMacId, "field 'tvMacId'", TextView.class);
    target.tvOs = Utils.findRequiredViewAsType(source, R.id.tvOs, "field 'tvOs'", TextView.class);
    target.tvOnlineOffline = Utils.findRequiredViewAsType(source, R.id.tvOnlineOffline, "field 'tvOnlineOffline'", TextView.class);
  }

  @Override
  public void unbind() {
    DeviceDeactiveActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind fails the null check above with
    // IllegalStateException.
    this.target = null;

    target.tvIMEI = null;
    target.tvMacId = null;
    target.tvOs = null;
    target.tvOnlineOffline = null;
  }
}
