/*
 * Lists registered users as RecyclerView rows with photo, ID, name, enrollment and upload status,
 * and a selection checkbox. Tapping a row checks the license and then opens `RegisterActivity` for
 * that employee. Selection is kept in two places: each model's `isSelected` and the static
 * `selectedIds`, which every instance of this adapter shares. `selectAll` and `deselectAll` update
 * both and redraw. Checkbox changes are refused unless `LicenseManager.engine` and its `garnetor`
 * exist, and each accepted change sends a message to `UserListActivity.uiHandler`.
 */
package com.rentevan.mfstab_minop.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.RegisterActivity;
import com.rentevan.mfstab_minop.UserListActivity;
import com.rentevan.mfstab_minop.database.DatabaseHelper;
import com.rentevan.mfstab_minop.device.AppLogger;
import com.rentevan.mfstab_minop.dialog.LicNotFoundDialog;
import com.rentevan.mfstab_minop.license.LicenseManager;
import com.rentevan.mfstab_minop.model.RegisterDataModel;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.MyViewHolder> {


    public static Boolean allSelected = false;
    /**
     * Static, so it holds employee IDs across every adapter instance and after this adapter is
     * gone.
     */
    public static ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * The caller's list, not a copy. `removeUser` and `clearAll` change the caller's data too.
     */
    public ArrayList<RegisterDataModel> users;
    /**
     * Set to the tapped row's current adapter position just before `RegisterActivity` is opened.
     */
    public int selectedPosition = 0;
    UserListAdapter selfRef;
    private UserListActivity activity;
    private DatabaseHelper dbHelper;
    private LicNotFoundDialog licDialog;
    private String searchText = "";


    public UserListAdapter(ArrayList<RegisterDataModel> items, UserListActivity act) {
        this.users = items;
        this.activity = act;
        selfRef = this;
        dbHelper = new DatabaseHelper(activity);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {
        final RegisterDataModel item = users.get(position);

        viewHolder.user_name_id.setText(item.empId);
        viewHolder.user_name.setText(item.empName);


        // "1" means enrolled and "0" means not enrolled. Any other non-null text is treated as an
        // error and shown in `error_msg`, with enrollment reported false. Null shows not enrolled
        // and no error.
        if(item.isEngineDataAvailable != null)
        {
            if(item.isEngineDataAvailable.equalsIgnoreCase("1") ) {
                viewHolder.Enroll_status.setText("Enrolled : true");
                viewHolder.error_msg.setVisibility(View.GONE);
            }
            else if( item.isEngineDataAvailable.equalsIgnoreCase("0")  )
            {
                viewHolder.Enroll_status.setText("Enrolled : false");
                viewHolder.error_msg.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.Enroll_status.setText("Enrolled : false");
                viewHolder.error_msg.setVisibility(View.VISIBLE);
                viewHolder.error_msg.setText(item.isEngineDataAvailable);
            }
        }
        else
        {
            viewHolder.error_msg.setVisibility(View.GONE);
            viewHolder.Enroll_status.setText("Enrolled : false");
        }

        // `isUpload` must be non-null: this call sits outside any try, so a null value ends the
        // bind with an exception.
        if(item.isUpload.equalsIgnoreCase("1") ) {

            viewHolder.upload_status.setText("Upload : true");
        }
        else
        {
            viewHolder.upload_status.setText("Upload : false");
        }


        // `getItemViewType` returns the position itself, so `index` equals `position`.
        int index = getItemViewType(position);
        try {

                RequestBuilder requestBuilder = null;
                // A missing image gets the bundled placeholder. Otherwise the stored bytes are
                // decoded to a Bitmap, and Glide loads that Bitmap into the row. Any failure here
                // is printed and the rest of the row still binds.
                if (users.get(index).image_user == null) {
                    requestBuilder = Glide.with(activity)
                            .asDrawable()
                            .load(R.drawable.user_1);
                    requestBuilder.into(viewHolder.userPhoto);
                } else {

                    byte[] image_user = item.image_user;
                    Bitmap bmp = BitmapFactory.decodeByteArray(image_user, 0, image_user.length);

                    requestBuilder =
                            Glide.with(activity)
                                    .asBitmap()
                                    .load(bmp);
                    requestBuilder.into(viewHolder.userPhoto);

                }

        } catch (Exception e) {

            e.printStackTrace();
        }


        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The license is verified on every tap. RegisterActivity opens only when there
                    // is no error, or the last error contains "1125", and the engine and garnetor
                    // exist.
                    String strError = LicenseManager.verifyLicense(activity);
                    if (!strError.equals("") && !LicenseManager.engine.LastError.contains("1125")) {
                        licDialog = new LicNotFoundDialog(activity);
                        licDialog.show();
                        licDialog.viewHolder.tvDesc.setText(strError);
                    } else if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                        // Read from the holder at tap time, while the extra below uses the
                        // position captured at bind time.
                        selectedPosition = viewHolder.getAdapterPosition();
                        Intent intent = new Intent(activity, RegisterActivity.class);
                        Bundle extras = new Bundle();
                        // `RegisterActivity` receives the employee ID under the key "user".
                        extras.putString("user", users.get(position).empId);
                        intent.putExtras(extras);
                        activity.startActivity(intent);
                    } else {
                        licDialog = new LicNotFoundDialog(activity);
                        licDialog.show();
                        licDialog.viewHolder.tvDesc.setText(LicenseManager.engine.LastError);
                    }
                }catch(Exception ex){
                    // Any failure in the license check or launch is written to the punch log with
                    // the prefix "UserAdapter".
                    AppLogger.writePunchLog("UserAdapter"+ex.toString());
                }
            }
        });

        // The previous bind's listener is removed first, so on a recycled holder this change
        // reaches no listener.
        viewHolder.checkboxAll.setOnCheckedChangeListener(null);
        viewHolder.checkboxAll.setChecked(item.isSelected);
        viewHolder.checkboxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Without an engine, selection is refused and selectedIds is reset. The
                // setChecked(false) call re-enters this listener with isChecked false.
                if (LicenseManager.engine != null && LicenseManager.engine.garnetor != null) {
                    try {
                        // Read when the event fires rather than at bind time, so it follows any
                        // row moves since the bind.
                        int pos = viewHolder.getAdapterPosition();
                        RegisterDataModel item = users.get(pos);
                        item.isSelected = isChecked;
                        users.set(pos, item);
                        // Rebinds this row, which detaches this listener, reapplies `isSelected`
                        // and attaches a new listener.
                        notifyItemChanged(pos);

                        if (UserListActivity.uiHandler != null) {
                            Message msg = Message.obtain();
                            // Sent after every accepted change. What code 300 triggers is decided
                            // by the activity's handler.
                            msg.what = 300;
                            UserListActivity.uiHandler.sendMessage(msg);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    selectedIds = new ArrayList<>();
                    viewHolder.checkboxAll.setChecked(false);
                }
            }
        });

        // A click toggles the checkbox first, so the checked-change listener has already updated
        // `item.isSelected` when this runs. This handler then copies that state into
        // `selectedIds`.
        viewHolder.checkboxAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strError = LicenseManager.verifyLicense(activity);
                // On a license error, selection is reset and the box is unchecked. That
                // `setChecked(false)` also runs the change listener above, which clears the
                // model's flag if the engine exists.
                if (!strError.equals("") && !LicenseManager.engine.LastError.contains("1125")) {
                    selectedIds = new ArrayList<>();
                    viewHolder.checkboxAll.setChecked(false);
                    licDialog = new LicNotFoundDialog(activity);
                    licDialog.show();
                    licDialog.viewHolder.tvDesc.setText(strError);
                } else {

                    // The box already holds this state, so `setChecked` here triggers no change
                    // listener. Only `selectedIds` actually changes.
                    if (item.isSelected) {
                        viewHolder.checkboxAll.setChecked(true);
                        selectedIds.add(item.empId);
                    } else {
                        viewHolder.checkboxAll.setChecked(false);
                        selectedIds.remove(item.empId);
                    }
                }
            }
        });
        // Made visible on every bind, so every row shows a checkbox.
        viewHolder.checkboxAll.setVisibility(View.VISIBLE);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.custome_userlist, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Removes rows whose `empId` equals the given ID, then redraws the whole list. An exception,
     * such as a row with a null `empId`, is printed and skips the redraw.
     */
    public void removeUser(String strUserEmpId) {
        try {

            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).empId.equals(strUserEmpId)) {
                    users.remove(users.get(i));
                }
            }

            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Every row gets its own view type; the position doubles as the list index.
    @Override
    public int getItemViewType(int position) {
        // With one view type per row, a recycled holder is reused only for the same position. Each
        // row therefore gets its own holder from `onCreateViewHolder`, which ignores `viewType`.
        return position;
    }

    /**
     * Replaces `selectedIds` with a new list of every employee ID in list order, and marks every
     * model selected. With three users, it ends holding three IDs.
     */
    public void selectAll() {
        try {
            selectedIds = new ArrayList<>();
            for (int i = 0; i < users.size(); i++) {
                users.get(i).isSelected = true;
                selectedIds.add(users.get(i).empId);

            }
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike `selectAll`, this empties the existing `selectedIds` list in place, so any code
     * holding that list sees it empty.
     */
    public void deselectAll() {
        try {
            for (int i = 0; i < users.size(); i++) {
                users.get(i).isSelected = false;
            }
            if (selectedIds != null && selectedIds.size() > 0)
                selectedIds.clear();
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Empties the caller's list itself, because `users` is that same object. `selectedIds` is left
     * unchanged.
     */
    public void clearAll() {
        try {
            users.clear();
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its fields are filled by `UserListAdapter$MyViewHolder_ViewBinding` when the constructor
     * calls `ButterKnife.bind`.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.userPhoto)
        ImageView userPhoto;

        @BindView(R.id.user_name_id)
        TextView user_name_id;
        @BindView(R.id.user_name)
        TextView user_name;

        @BindView(R.id.upload_status)
        TextView upload_status;
        @BindView(R.id.Enroll_status)
        TextView Enroll_status;
        @BindView(R.id.error_msg)
        TextView error_msg;



        @BindView(R.id.checkboxAll)
        CheckBox checkboxAll;

        MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }
    }
}
