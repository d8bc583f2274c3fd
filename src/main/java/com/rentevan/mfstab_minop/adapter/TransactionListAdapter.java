/*
 * Shows transaction records as RecyclerView rows, built from the same row layout the user list
 * uses. Each bind writes the employee name with its ID, the in/out time and the upload flag. It
 * hides the name, enrollment and comma views that this list does not fill. The list is stored by
 * reference, so the caller's later changes show up only after it notifies the adapter.
 */
package com.rentevan.mfstab_minop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.TransactionListActivity;
import com.rentevan.mfstab_minop.model.clsTransactionRequest;

import java.util.ArrayList;
import java.util.List;

public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.MyViewHolder> {

    /**
     * Same list object the caller passed in. Row count and contents follow it directly.
     */
    private List<clsTransactionRequest> items;
    private TransactionListActivity activity;

    public TransactionListAdapter(ArrayList<clsTransactionRequest> items, TransactionListActivity act) {
        this.items = items;
        this.activity = act;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, final int position) {

        final clsTransactionRequest item = items.get(position);

        // For example, EmpName "X" and EmpId "7" are shown as "X (7)".
        viewHolder.user_name_id.setText(item.EmpName + " ("+item.EmpId+")");
        // Hidden on every bind because the shared layout holds these views for the user list.
        viewHolder.user_name.setVisibility(View.GONE);
        viewHolder.Enroll_status.setVisibility(View.GONE);
        viewHolder.txt_coma.setVisibility(View.GONE);

        // Visibility is set explicitly on each bind rather than left to the layout default.
        viewHolder.inout_time.setVisibility(View.VISIBLE);
        viewHolder.inout_time.setText(item.InOutTime);

        viewHolder.upload_status.setVisibility(View.VISIBLE);
        // The raw field value is appended, so "1" shows as "Upload: 1".
        viewHolder.upload_status.setText("Upload: " +item.isUpload);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This layout also carries `userPhoto`, which this adapter never sets, so it keeps
        // whatever the layout defines.
        View view = inflater.inflate(R.layout.custome_userlist, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.userPhoto)
        ImageView userPhoto;

        @BindView(R.id.user_name_id)
        TextView user_name_id;
        @BindView(R.id.inout_time)
        TextView inout_time;

        @BindView(R.id.upload_status)
        TextView upload_status;

        @BindView(R.id.user_name)
        TextView user_name;
        @BindView(R.id.txt_coma)
        TextView txt_coma;
        @BindView(R.id.Enroll_status)
        TextView Enroll_status;


        public MyViewHolder(View itemView) {
            super(itemView);
            // Fills the `@BindView` fields through the matching generated binding class. It throws
            // if any bound ID is missing from `itemView`.
            ButterKnife.bind(this, itemView);
        }

    }
}
