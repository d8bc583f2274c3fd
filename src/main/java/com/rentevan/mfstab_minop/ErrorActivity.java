/*
 * Shows a message in a full-screen window with a transparent background and one button that closes
 * it. The text is the intent's "message" extra when present, otherwise the licence_msg string
 * resource.
 */
package com.rentevan.mfstab_minop;

import android.app.Activity;
import android.graphics.Color;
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

public class ErrorActivity extends Activity {

    @BindView(R.id.tvError)
    public TextView tvError;
    @BindView(R.id.btnOk_error)
    public Button btnOk_error;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_error);
        ButterKnife.bind(this);
        // Sizes the window to the full display and makes its background transparent, so
        // only the layout is visible.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Example: on a 1280x800 display, point becomes (1280, 800) and the window gets exactly
        // that width and height. Copying the current attributes first keeps the window's other
        // settings.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params.copyFrom(getWindow().getAttributes());
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        params.width = point.x;
        params.height = point.y;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            // A null intent and an intent without the extra both fall back to the same resource
            // string. An extra that is present but holds null leaves the view empty.
            if (getIntent() != null) {
                if (getIntent().hasExtra("message")) {
                    tvError.setText(getIntent().getStringExtra("message"));
                } else {
                    tvError.setText(getApplication().getResources().getString(R.string.licence_msg));
                }
            } else {
                tvError.setText(getApplication().getResources().getString(R.string.licence_msg));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnOk_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes this activity; nothing is returned to the caller.
                finish();
            }
        });

    }

}
