/*
 * Connects the activity's bound view fields and click handlers to the inflated layout. The
 * constructor looks up each id in the source view, assigns it to the matching field of the
 * activity and fails with an error naming the field if a view is missing or of the wrong type. The
 * back image, select-all and delete views also get a debouncing click listener that forwards to
 * the activity's onClick, and are kept here so unbind can detach them. unbind then nulls every
 * bound field and listener, and may run only once.
 */
package com.rentevan.mfstab_minop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

public class UserListActivity_ViewBinding implements Unbinder {
  private UserListActivity target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View imgBackView;

  private View deleteView;

  private View selectAllView;

  @UiThread
  public UserListActivity_ViewBinding(final UserListActivity target, View source) {
    this.target = target;

    View view;
    target.userRecyclerview = Utils.findRequiredViewAsType(source, R.id.userRecyclerview, "field 'userRecyclerview'", RecyclerView.class);
    target.txt_lable = Utils.findRequiredViewAsType(source, R.id.txt_lable, "field 'txt_lable'", TextView.class);
    target.txt_NoUserFnd = Utils.findRequiredViewAsType(source, R.id.txt_NoUserFnd, "field 'txt_NoUserFnd'", TextView.class);
    target.itvMenu = Utils.findRequiredViewAsType(source, R.id.itvMenu, "field 'itvMenu'", IconTextView.class);
    // Found as a plain View first because it is needed both for the typed field and for the
    // listener; the message names the field and the method.
    view = Utils.findRequiredView(source, R.id.img_back, "field 'img_back' and method 'onClick'");
    target.img_back = Utils.castView(view, R.id.img_back, "field 'img_back'", ImageView.class);
    imgBackView = view;
    // DebouncingOnClickListener drops repeated clicks arriving before the main thread's next
    // frame, then calls onClick with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.edtEmpID_search = Utils.findRequiredViewAsType(source, R.id.edtEmpID_search, "field 'edtEmpID_search'", EditText.class);
    target.userCount = Utils.findRequiredViewAsType(source, R.id.userCount, "field 'userCount'", TextView.class);
    target.enrolluserCount = Utils.findRequiredViewAsType(source, R.id.enrolluserCount, "field 'enrolluserCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_selectAll, "field 'btn_selectAll' and method 'onClick'");
    target.btn_selectAll = Utils.castView(view, R.id.btn_selectAll, "field 'btn_selectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'btn_delete' and method 'onClick'");
    target.btn_delete = Utils.castView(view, R.id.btn_delete, "field 'btn_delete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.lin_delete = Utils.findRequiredViewAsType(source, R.id.lin_delete, "field 'lin_delete'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserListActivity target = this.target;
    // A second unbind, or one after clearing, throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userRecyclerview = null;
    target.txt_lable = null;
    target.txt_NoUserFnd = null;
    target.itvMenu = null;
    target.img_back = null;
    target.edtEmpID_search = null;
    target.userCount = null;
    target.enrolluserCount = null;
    target.btn_selectAll = null;
    target.btn_delete = null;
    target.lin_delete = null;

    // Detaching the listeners stops the views from calling into an activity whose fields are now
    // null.
    imgBackView.setOnClickListener(null);
    imgBackView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
