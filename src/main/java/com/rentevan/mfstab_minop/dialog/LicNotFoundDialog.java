/*
 * Shows a full-screen, title-less dialog with a transparent background for a missing licence.
 * DeleteDialog shows it when the licence engine is not ready. onCreate builds the viewHolder from
 * the window's decor view and wires the ok button to dismiss. The description text view is left to
 * the layout or to callers. viewHolder is null until the dialog is first shown.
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
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;

public class LicNotFoundDialog extends Dialog {
    private Context context;
    public ViewHolder viewHolder;

    public LicNotFoundDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_lic_not_found);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(getWindow().getAttributes());
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.height = size.y;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Binding against the decor view must follow setContentView, or the lookups find nothing.
        // btnOk has to be bound before the listener on the next line is set.
        viewHolder = new ViewHolder(getWindow().getDecorView());
        viewHolder.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static class ViewHolder {
        @BindView(R.id.btnOk)
        public Button btnOk;
        @BindView(R.id.tvDesc)
        public TextView tvDesc;

        ViewHolder(View source) {
            ButterKnife.bind(this, source);
        }
    }

}
