/*
 * Shows a full-screen, title-less password prompt with a transparent background that can be
 * cancelled. It exposes a message view, a password field and ok and cancel buttons through
 * viewHolder. No click handlers are installed here, so callers must attach them through viewHolder
 * after show(). viewHolder is null until the dialog's onCreate has run.
 */
package com.rentevan.mfstab_minop.dialog;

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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;

public class OpenMenuDialog extends Dialog {
    public ViewHolder viewHolder;

    public OpenMenuDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_menu);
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
        // Binding against the decor view must follow setContentView, or the lookups find nothing.
        this.viewHolder = new ViewHolder(getWindow().getDecorView());
    }

    public static class ViewHolder {
        @BindView(R.id.edtPassword)
        public EditText edtPassword;
        @BindView(R.id.tvCancel)
        public Button tvCancel;
        /**
         * Unlike the other fields, tvMessage is package-private, so code outside this package
         * cannot reach it.
         */
        @BindView(R.id.tvMessage)
        TextView tvMessage;
        @BindView(R.id.tvOk)
        public Button tvOk;

        ViewHolder(View source) {
            ButterKnife.bind(this, source);
        }
    }
}
