/*
 * Attaches MainActivity's eleven view fields and two click handlers. The finger image calls
 * onImgFingerClicked and the menu image calls onViewClicked, and neither handler receives the
 * view. The two clickable views are also kept in their own fields so unbind can remove their
 * listeners after nulling the activity fields. unbind may run only once; a second call throws.
 */
package com.rentevan.mfstab_minop;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View imgFingerView;

  private View imgMenuView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    // Lookup and the type check are split because the same view also needs a listener. The
    // description names both the field and the method, so a missing view produces a clear error.
    view = Utils.findRequiredView(source, R.id.imgFinger, "field 'imgFinger' and method 'onImgFingerClicked'");
    target.imgFinger = Utils.castView(view, R.id.imgFinger, "field 'imgFinger'", ImageView.class);
    imgFingerView = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // being handled, so a double tap does not run onImgFingerClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImgFingerClicked();
      }
    });
    target.imgScanning = Utils.findRequiredViewAsType(source, R.id.imgScanning, "field 'imgScanning'", ImageView.class);
    target.rlFingerScanning = Utils.findRequiredViewAsType(source, R.id.rlFingerScanning, "field 'rlFingerScanning'", RelativeLayout.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tvStatus, "field 'tvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgMenu, "field 'imgMenu' and method 'onViewClicked'");
    target.imgMenu = Utils.castView(view, R.id.imgMenu, "field 'imgMenu'", ImageView.class);
    imgMenuView = view;
    // Same debouncing pattern as the finger image; this one forwards to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.tvServiceStatus = Utils.findRequiredViewAsType(source, R.id.tvServiceStatus, "field 'tvServiceStatus'", TextView.class);
    target.edtEmpID = Utils.findRequiredViewAsType(source, R.id.edtEmpID, "field 'edtEmpID'", EditText.class);
    target.txt_UserTotal = Utils.findRequiredViewAsType(source, R.id.txt_UserTotal, "field 'txt_UserTotal'", TextView.class);
    target.txt_TraTotal = Utils.findRequiredViewAsType(source, R.id.txt_TraTotal, "field 'txt_TraTotal'", TextView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTime = null;
    target.tvDate = null;
    target.imgFinger = null;
    target.imgScanning = null;
    target.rlFingerScanning = null;
    target.tvStatus = null;
    target.imgMenu = null;
    target.tvServiceStatus = null;
    target.edtEmpID = null;
    target.txt_UserTotal = null;
    target.txt_TraTotal = null;

    // The views stay in the hierarchy after unbind, so their listeners are removed here; otherwise
    // a later tap would still call into the activity.
    imgFingerView.setOnClickListener(null);
    imgFingerView = null;

    imgMenuView.setOnClickListener(null);
    imgMenuView = null;
  }
}
