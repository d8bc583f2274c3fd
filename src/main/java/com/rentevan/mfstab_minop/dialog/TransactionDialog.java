/*
 * Shows a title-less, display-sized dialog that displays transaction details. These are a title, a
 * description, employee id, user name, email, phone, latitude and longitude text views, a user
 * image and an OK view. All are public fields that ButterKnife fills in onCreate, so they are null
 * until the dialog is first shown. The caller fills them in and attaches an OK listener after
 * show(). Nothing in this class dismisses the dialog.
 */
package com.rentevan.mfstab_minop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;

public class TransactionDialog extends Dialog {

    /**
     * Each annotated field must stay non-private for TransactionDialog_ViewBinding to assign it
     * directly.
     */
    @BindView(R.id.tvTitle)
    public TextView tvTitle;

    @BindView(R.id.tvDesc)
    public TextView tvDesc;

    @BindView(R.id.tvEmpID)
    public TextView tvEmpID;

    @BindView(R.id.tv_username)
    public TextView tv_username;

    @BindView(R.id.tvEmail)
    public TextView tvEmail;

    @BindView(R.id.tvPhoneNo)
    public TextView tvPhoneNo;

    @BindView(R.id.txt_tran_ok)
    public TextView txt_tran_ok;

    @BindView(R.id.tvLatitude)
    public TextView tvLatitude;

    @BindView(R.id.tvLongitude)
    public TextView tvLongitude;

    private Context context;

    @BindView(R.id.img_dialog_user)
    public ImageView img_dialog_user;

    public TransactionDialog(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_transaction);

        // bind(Dialog) searches the dialog window's decor view, so it has to come after
        // setContentView, or the required lookups throw.
        ButterKnife.bind(this);

        // Width and height are taken from the default display's size, so a 720x1280 report gives a
        // 720x1280 window; the background is then made transparent.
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


}
