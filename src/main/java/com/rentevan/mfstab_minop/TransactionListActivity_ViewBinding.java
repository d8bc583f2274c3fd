/*
 * Assigns TransactionListActivity's six bound fields from the views under a root view and forwards
 * back-icon clicks to its onClick through a debouncing listener. unbind nulls those fields,
 * removes the click listener and throws if called a second time. Only the back view is kept in a
 * field, because it is the one with a listener to remove.
 */
package com.rentevan.mfstab_minop;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

public class TransactionListActivity_ViewBinding implements Unbinder {
    private TransactionListActivity target;

    private View imgBackView;

    public TransactionListActivity_ViewBinding(TransactionListActivity target, View view) {
        this.target = target;
        // Each findRequiredViewAsType throws, with the field name in the message, if the id is
        // missing or the view has a different type.
        target.transRecyclerview = Utils.findRequiredViewAsType(view, R.id.transRecyclerview, "field 'transRecyclerview'", RecyclerView.class);
        target.txt_lable = Utils.findRequiredViewAsType(view, R.id.txt_lable, "field 'txt_lable'", TextView.class);
        target.txt_NoTraFnd= Utils.findRequiredViewAsType(view, R.id.txt_NoTraFnd, "field 'txt_NoTraFnd'", TextView.class);
        target.itvMenu = Utils.findRequiredViewAsType(view, R.id.itvMenu, "field 'itvMenu'", IconTextView.class);
        View view1 = Utils.findRequiredView(view, R.id.img_back, "field 'img_back' and method 'onClick'");
        target.img_back = Utils.castView(view1, R.id.img_back, "field 'img_back'", ImageView.class);
        imgBackView = view1;
        // The debouncing listener drops clicks that come in quick succession, so a double tap
        // calls onClick once.
        imgBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.transactionCount = Utils.findRequiredViewAsType(view, R.id.transactionCount, "field 'transactionCount'", TextView.class);

    }

    @Override
    public void unbind() {
        TransactionListActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared before the fields, so a repeated unbind fails at the check above
        // instead of touching released views.
        this.target = null;
        target.transRecyclerview = null;
        target.txt_lable = null;
        target.txt_NoTraFnd = null;
        target.itvMenu = null;

        target.img_back = null;
        target.transactionCount = null;
        imgBackView.setOnClickListener(null);
        imgBackView = null;

    }
}
