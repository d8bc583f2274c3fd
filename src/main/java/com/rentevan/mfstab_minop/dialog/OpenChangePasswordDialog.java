/*
 * Lets the user change the stored server password in a full-screen dialog that can be cancelled.
 * The inner ViewHolder binds the three password fields and two buttons and installs both click
 * handlers. Ok validates the fields against SettingsPrefs and saves the new value only when every
 * check passes. Each failure shows a toast and moves focus to the field at fault. Cancel hides the
 * keyboard and dismisses.
 */
package com.rentevan.mfstab_minop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.device.SettingsPrefs;
import com.rentevan.mfstab_minop.utils.FontProvider;

public class OpenChangePasswordDialog extends Dialog {
    public ViewHolder viewHolder;
    /**
     * Used for toasts, string resources and hiding the keyboard. It is kept apart from
     * getContext() so the handlers have a concrete Activity.
     */
    private final Activity activity;
    /**
     * Holds the current server password. It is read to check the old value and written on success.
     */
    private SettingsPrefs passwordPrefs;

    public OpenChangePasswordDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.passwordPrefs = new SettingsPrefs(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_change_password);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(getWindow().getAttributes());
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.height = size.y;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Building the holder also installs the Ok and Cancel listeners, so the buttons do nothing
        // until this line has run.
        this.viewHolder = new ViewHolder(getWindow().getDecorView());
    }

    /**
     * A non-static inner class, so the listeners can reach the dialog's activity, its
     * passwordPrefs and dismiss.
     */
    class ViewHolder {
        @BindView(R.id.edtConfPassword)
        EditText edtConfPassword;
        @BindView(R.id.edtNewPassword)
        EditText edtNewPassword;
        @BindView(R.id.edtOldPassword)
        EditText edtOldPassword;
        @BindView(R.id.tvCancel)
        Button tvCancel;
        @BindView(R.id.tvOk)
        Button tvOk;

        ViewHolder(View source) {
            ButterKnife.bind(this, source);
            this.tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs first on every Ok press, whatever the validation outcome.
                    FontProvider.hideKeyboard(ViewHolder.this.edtNewPassword, OpenChangePasswordDialog.this.activity);
                    // All three values are trimmed, so leading or trailing spaces never count. For
                    // example, " abc " compares as "abc".
                    String oldPassword = ViewHolder.this.edtOldPassword.getText().toString().trim();
                    String newPassword = ViewHolder.this.edtNewPassword.getText().toString().trim();
                    String confirmPassword = ViewHolder.this.edtConfPassword.getText().toString().trim();
                    // The checks run in a fixed order: old empty, then old matches the stored
                    // value, then new empty, then new equals old, then confirm empty, then confirm
                    // equals new. The first check that fails is the only message shown.
                    if (oldPassword.length() == 0) {
                        Toast.makeText(OpenChangePasswordDialog.this.activity, OpenChangePasswordDialog.this.activity.getResources().getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                        ViewHolder.this.edtOldPassword.requestFocus();
                    } else if (OpenChangePasswordDialog.this.passwordPrefs.getServerPass().equals(oldPassword)) {
                        if (newPassword.length() == 0) {
                            Toast.makeText(OpenChangePasswordDialog.this.activity, OpenChangePasswordDialog.this.activity.getResources().getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                            ViewHolder.this.edtNewPassword.requestFocus();
                        } else if (oldPassword.equals(newPassword)) {
                            Toast.makeText(OpenChangePasswordDialog.this.activity, OpenChangePasswordDialog.this.activity.getResources().getString(R.string.invalid_new_password), Toast.LENGTH_SHORT).show();
                            ViewHolder.this.edtNewPassword.requestFocus();
                            // new equals old here, so the old value's length is the end of the new
                            // field's text. The cursor lands after the last character.
                            ViewHolder.this.edtNewPassword.setSelection(oldPassword.length());
                        } else if (confirmPassword.length() == 0) {
                            Toast.makeText(OpenChangePasswordDialog.this.activity, OpenChangePasswordDialog.this.activity.getResources().getString(R.string.empty_password), Toast.LENGTH_SHORT).show();
                            ViewHolder.this.edtConfPassword.requestFocus();
                        } else if (confirmPassword.equals(newPassword)) {
                            Toast.makeText(OpenChangePasswordDialog.this.activity, "Password updated successfully", Toast.LENGTH_SHORT).show();
                            // The confirm field is read again and trimmed. Because it equals
                            // newPassword at this point, the saved value is the same new password.
                            OpenChangePasswordDialog.this.passwordPrefs.setServerPass(ViewHolder.this.edtConfPassword.getText().toString().trim());
                            OpenChangePasswordDialog.this.dismiss();
                        } else {
                            Toast.makeText(OpenChangePasswordDialog.this.activity, OpenChangePasswordDialog.this.activity.getResources().getString(R.string.invalid_confirm_password), Toast.LENGTH_SHORT).show();
                            ViewHolder.this.edtConfPassword.requestFocus();
                            // Puts the cursor at the end of the confirm text, so the user can
                            // correct it straight away.
                            ViewHolder.this.edtConfPassword.setSelection(confirmPassword.length());
                        }
                    } else {
                        Toast.makeText(OpenChangePasswordDialog.this.activity, OpenChangePasswordDialog.this.activity.getResources().getString(R.string.invalid_old_password), Toast.LENGTH_SHORT).show();
                        ViewHolder.this.edtOldPassword.requestFocus();
                    }
                }
            });
            this.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FontProvider.hideKeyboard(ViewHolder.this.edtNewPassword, OpenChangePasswordDialog.this.activity);
                    OpenChangePasswordDialog.this.dismiss();
                }
            });
        }
    }
}
