/*
 * Binds RegisterActivity's thirteen view fields and routes clicks on five of them (sign-in, left
 * finger, right finger, user image and back) to the single onClick(View) method. The clicked view
 * is passed through, which is the only way onClick can tell the sources apart. Each clickable view
 * is also kept in a private field for listener removal. unbind nulls every field, detaches all
 * five listeners and throws if it has already run.
 */
package com.rentevan.mfstab_minop;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View signInView;

  private View fingerLeftView;

  private View fingerRightView;

  private View userView;

  private View backView;

  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.edtId = Utils.findRequiredViewAsType(source, R.id.edtId, "field 'edtId'", EditText.class);
    target.edtUsername = Utils.findRequiredViewAsType(source, R.id.edtUsername, "field 'edtUsername'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_signIn, "field 'btn_signIn' and method 'onClick'");
    // btn_signIn is bound as a TextView, so the view with this id must be a TextView or a
    // subclass, or castView throws.
    target.btn_signIn = Utils.castView(view, R.id.btn_signIn, "field 'btn_signIn'", TextView.class);
    signInView = view;
    // The clicked view p0 is forwarded unchanged; the same pattern repeats for the other four
    // clickable views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txt_regMessage = Utils.findRequiredViewAsType(source, R.id.txt_regMessage, "field 'txt_regMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_regFingerLeft, "field 'img_regFingerLeft' and method 'onClick'");
    target.img_regFingerLeft = Utils.castView(view, R.id.img_regFingerLeft, "field 'img_regFingerLeft'", ImageView.class);
    fingerLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The success and scanning images are bound without listeners, so taps on them reach no
    // handler here.
    target.img_success_left = Utils.findRequiredViewAsType(source, R.id.img_success_left, "field 'img_success_left'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_regFingerRight, "field 'img_regFingerRight' and method 'onClick'");
    target.img_regFingerRight = Utils.castView(view, R.id.img_regFingerRight, "field 'img_regFingerRight'", ImageView.class);
    fingerRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.img_success_right = Utils.findRequiredViewAsType(source, R.id.img_success_right, "field 'img_success_right'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_user, "field 'img_user' and method 'onClick'");
    target.img_user = Utils.castView(view, R.id.img_user, "field 'img_user'", ImageView.class);
    userView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imgScanning_left = Utils.findRequiredViewAsType(source, R.id.imgScanning_left, "field 'imgScanning_left'", ImageView.class);
    target.imgScanning_right = Utils.findRequiredViewAsType(source, R.id.imgScanning_right, "field 'imgScanning_right'", ImageView.class);
    // Must be an Iconify IconTextView; it gets no click listener here.
    target.itvMenu = Utils.findRequiredViewAsType(source, R.id.itvMenu, "field 'itvMenu'", IconTextView.class);
    view = Utils.findRequiredView(source, R.id.img_back, "field 'img_back' and method 'onClick'");
    target.img_back = Utils.castView(view, R.id.img_back, "field 'img_back'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RegisterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind fails the check above instead of touching fields that are
    // already cleared.
    this.target = null;

    target.edtId = null;
    target.edtUsername = null;
    target.btn_signIn = null;
    target.txt_regMessage = null;
    target.img_regFingerLeft = null;
    target.img_success_left = null;
    target.img_regFingerRight = null;
    target.img_success_right = null;
    target.img_user = null;
    target.imgScanning_left = null;
    target.imgScanning_right = null;
    target.itvMenu = null;
    target.img_back = null;

    // Each stored view has its listener cleared and its reference dropped, in the same order the
    // views were bound.
    signInView.setOnClickListener(null);
    signInView = null;

    fingerLeftView.setOnClickListener(null);
    fingerLeftView = null;

    fingerRightView.setOnClickListener(null);
    fingerRightView = null;

    userView.setOnClickListener(null);
    userView = null;

    // After this the binding holds no target and no views.
    backView.setOnClickListener(null);
    backView = null;
  }
}
