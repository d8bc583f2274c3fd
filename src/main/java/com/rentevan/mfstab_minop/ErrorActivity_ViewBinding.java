/*
 * Binds ErrorActivity's message TextView and OK Button, failing with the field name if either is
 * missing or mistyped. unbind nulls both and throws if it is called twice.
 */
package com.rentevan.mfstab_minop;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ErrorActivity_ViewBinding implements Unbinder {
  private ErrorActivity target;

  public ErrorActivity_ViewBinding(ErrorActivity target, View source) {
    this.target = target;

    target.tvError = Utils.findRequiredViewAsType(source, R.id.tvError, "field 'tvError'", TextView.class);
    target.btnOk_error = Utils.findRequiredViewAsType(source, R.id.btnOk_error, "field 'btnOk_error'", Button.class);
  }

  @Override
  public void unbind() {
    ErrorActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvError = null;
    target.btnOk_error = null;
  }
}
