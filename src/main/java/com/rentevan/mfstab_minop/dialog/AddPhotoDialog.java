/*
 * Shows a title-less dialog that offers camera, library and cancel choices, stretched to the
 * display's size on a transparent window background. The three text views are public fields so the
 * caller can attach its own listeners. They are assigned in onCreate, which runs when the dialog
 * is first shown, so they are null before then and listeners must be set after show(). Only the
 * cancel view is wired here, and it just dismisses the dialog.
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
import android.widget.TextView;

import com.rentevan.mfstab_minop.R;

public class AddPhotoDialog extends Dialog {

    public TextView tvCamera,tvLibrary,tvCancel;
    private final Context context;
    private final Activity activity;

    public AddPhotoDialog(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws
        // an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_photo);

        // These lookups only succeed after setContentView, because before it the dialog has no
        // inflated layout to search.
        tvCamera = findViewById(R.id.tvCamera);
        tvLibrary = findViewById(R.id.tvLibrary);
        tvCancel = findViewById(R.id.tvCancel);
        // Starts from a copy of the current window attributes, so only width and height change.
        // Both come from the default display's size as getSize reports it, so a 1080x2220 report
        // gives a 1080x2220 window.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(getWindow().getAttributes());
        Point displaySize = new Point();
        wm.getDefaultDisplay().getSize(displaySize);
        lp.width = displaySize.x;
        lp.height = displaySize.y;
        getWindow().setAttributes(lp);
        // A transparent background removes the default dialog frame, so only what the layout
        // itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; camera and library get no listener here.
                dismiss();
            }
        });
    }
}
