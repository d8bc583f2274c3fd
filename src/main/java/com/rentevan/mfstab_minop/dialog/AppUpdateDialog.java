/*
 * Shows a full-screen, title-less dialog with a cancel and an ok text view, bound by ButterKnife.
 * The dialog cannot be cancelled by the user. onCreate stretches the window to the display size
 * and makes its background transparent, so only the layout's own drawing shows. Only the cancel
 * view gets a click handler here, and it dismisses the dialog. The constructor is protected, so
 * only same-package code or subclasses can create the dialog.
 */
package com.rentevan.mfstab_minop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.database.DatabaseHelper;

public class AppUpdateDialog extends Dialog {
    @BindView(R.id.tvCancel_appUpdate)
    public TextView tvCancel_appUpdate;
    @BindView(R.id.tvOk_appUpdate)
    public TextView tvOk_appUpdate;
    private Context context;
    private DatabaseHelper dbHelper;

    protected AppUpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_appupdate);
        // With both the back press and outside taps disabled, the dialog closes only through an
        // explicit dismiss call, such as the one in the cancel handler.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding has to follow setContentView, because the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The current attributes are copied first, so only width and height change and the
        // window's other settings are kept.
        lp.copyFrom(getWindow().getAttributes());
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.height = size.y;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dbHelper = new DatabaseHelper(context);
        tvCancel_appUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
