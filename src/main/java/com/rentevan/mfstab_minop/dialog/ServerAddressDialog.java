/*
 * Shows a title-less, display-sized dialog with server and port inputs, OK and cancel views, and
 * an error text view. onCreate first inflates the layout, then binds a ViewHolder to the window's
 * decor view, then sizes the window. The holder is the caller's only way to reach the views. No
 * listeners are attached here, so the caller must read the inputs and wire OK and cancel after
 * show().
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;

public class ServerAddressDialog extends Dialog {

    /**
     * Stays null until onCreate runs on first show, so any access before that throws.
     */
    public ViewHolder viewHolder;

    public ServerAddressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_server_address);

        // Binding must follow setContentView, because the decor view only contains the six ids
        // once the layout is inflated; a missing id throws during binding.
        viewHolder = new ViewHolder(getWindow().getDecorView());

        // The back button and touches outside the window both cancel the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Width and height are copied from the default display's size, so the window covers it;
        // the background is then made transparent.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        lp.copyFrom(getWindow().getAttributes());

        Point displaySize = new Point();
        wm.getDefaultDisplay().getSize(displaySize);

        lp.width = displaySize.x;
        lp.height = displaySize.y;


        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * A non-static inner class, so each holder is tied to the dialog instance that created it.
     */
    public class ViewHolder {

        @BindView(R.id.edtServer)
        public EditText edtServer;

        @BindView(R.id.tvPort)
        public TextView tvPort;

        @BindView(R.id.edtPort)
        public EditText edtPort;

        @BindView(R.id.tvOk)
        public TextView tvOk;

        @BindView(R.id.tvCancel)
        public TextView tvCancel;

        @BindView(R.id.tv_error)
        public TextView tv_error;


        ViewHolder(View view) {
            // ButterKnife resolves the ServerAddressDialog$ViewHolder_ViewBinding class and fills
            // the annotated fields from the given view.
            ButterKnife.bind(this, view);

        }

    }

}
