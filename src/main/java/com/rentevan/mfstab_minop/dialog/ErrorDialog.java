/*
 * Shows a full-screen, title-less error dialog with a transparent background. Its message text and
 * ok button are reached through the public viewHolder. No click handler is set here, so callers
 * fill in the text and the button behaviour. viewHolder stays null until onCreate runs, which
 * happens when the dialog is first shown, so callers must touch it only after show().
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

public class ErrorDialog extends Dialog {
    public ViewHolder viewHolder;
    private Context context;

    public ErrorDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(getWindow().getAttributes());
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.height = size.y;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Binding against the decor view finds any view in the window, including the inflated
        // content. This works only after setContentView.
        viewHolder = new ViewHolder(getWindow().getDecorView());
    }

    /**
     * A static nested holder that keeps no reference to the dialog. It only carries the bound
     * views for callers.
     */
    public static class ViewHolder {
        @BindView(R.id.btnOk_error)
        public Button btnOk_error;
        @BindView(R.id.tvError)
        public TextView tvError;

        ViewHolder(View source) {
            ButterKnife.bind(this, source);
        }
    }

}
