/*
 * Confirms a user deletion. The Ok handler first checks that the shared licence engine is ready.
 * It then either removes every user or removes each id in UserListAdapter.selectedIds, from the
 * engine, the database and the adapter. Afterwards it posts an "updateUser" ValueHolder on
 * EventBus and resets the shared selection list. When the engine is not ready, it shows
 * LicNotFoundDialog instead. The user-id field is handed in by the caller rather than bound from
 * this dialog's layout.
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
import com.rentevan.mfstab_minop.adapter.UserListAdapter;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.ValueHolder;
import com.rentevan.mfstab_minop.license.LicenseManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class DeleteDialog extends Dialog {
    @BindView(R.id.tvCancel_delete)
    TextView tvCancel_delete;
    /**
     * Not bound by ButterKnife; it belongs to the caller's screen. Its text at the moment Ok is
     * pressed decides between removing all users and removing the selected ones.
     */
    EditText edtUserId;
    @BindView(R.id.tvEmpID)
    TextView tvEmpID;
    @BindView(R.id.tvOk_delete)
    TextView tvOk_delete;
    @BindView(R.id.tv_username)
    TextView tv_username;
    private Context context;
    private boolean removeAllAllowed;
    private String tempText = "";
    private DatabaseHelper dbHelper;
    private LicNotFoundDialog licNotFoundDialog;
    private UserListAdapter userAdapter;

    public DeleteDialog(Context context, UserListAdapter userAdapter, boolean allowRemoveAll,
                        EditText edtUserId) {
        super(context);
        this.context = context;
        this.userAdapter = userAdapter;
        // Built up front so the Ok handler can show it at once when the engine is not ready.
        licNotFoundDialog = new LicNotFoundDialog(context);
        removeAllAllowed = allowRemoveAll;
        this.edtUserId = edtUserId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_delete);
        ButterKnife.bind(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        WindowManager mWindowManager =
                (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        lp.copyFrom(getWindow().getAttributes());
        Point size = new Point();
        mWindowManager.getDefaultDisplay().getSize(size);
        lp.width = size.x;
        lp.height = size.y;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dbHelper = new DatabaseHelper(context);
        tvCancel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before any work starts, so it closes even when removal
                // throws. Exceptions are only printed.
                dismiss();
                try {
                    // Both the engine and its garnetor must be non-null. If either is missing,
                    // nothing is removed and the licence dialog appears.
                    if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                        // An empty user id removes every user, when allowed
                        if (edtUserId.getText().toString().length() == 0 && removeAllAllowed) {
                            LicenseManager.engine.RemoveAllUser();
                            dbHelper.deleteAllEmployees();
                            userAdapter.clearAll();
                        } else {
                            // Each id is parsed as an int, so a non-numeric id throws
                            // NumberFormatException. The catch then stops the loop and skips the
                            // event post and the selection reset. Ids handled earlier stay
                            // removed.
                            for (String id : UserListAdapter.selectedIds) {
                                LicenseManager.engine.RemoveUser(Integer.parseInt(id));
                                // The database row and list entry are removed only when the
                                // engine's LastError after RemoveUser is empty or contains "1125".
                                // Otherwise the user stays in both.
                                if (LicenseManager.engine.LastError.equals("") || LicenseManager.engine.LastError.contains("1125")) {
                                    dbHelper.deleteEmployee(id);
                                    userAdapter.removeUser(id);
                                }
                            }
                        }
                        // Runs after either branch, so listeners refresh in both cases. Replacing
                        // selectedIds with a new empty list starts the next selection clean.
                        EventBus.getDefault().post(new ValueHolder("updateUser"));
                        UserListAdapter.selectedIds = new ArrayList<>();
                    } else {
                        licNotFoundDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
