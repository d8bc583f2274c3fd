/*
 * Connects SettingActivity's annotated fields and handlers to the views under a root view. It
 * looks up each required id, casts it into its field, forwards list taps by position to
 * onLstItemClick and forwards back-icon clicks to onClick. unbind undoes this once, nulling the
 * fields and removing both listeners. The two views with listeners are kept in fields so those
 * listeners can be removed later.
 */
package com.rentevan.mfstab_minop;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View lstView;
    private View imgBackView;


    public SettingActivity_ViewBinding(SettingActivity target, View view) {
        this.target = target;
        // findRequiredView throws if the id is absent. The description string names the field and
        // method so the error says which binding failed.
        View view1 = Utils.findRequiredView(view, R.id.lst, "field 'lst' and method 'onLstItemClick'");
        target.lst = Utils.castView(view1, R.id.lst, "field 'lst'", ListView.class);
        lstView = view1;
        ((AdapterView) view1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                target.onLstItemClick(position);
            }
        });

        View view2 = Utils.findRequiredView(view, R.id.img_back, "field 'img_back' and method 'onClick'");
        target.img_back = Utils.castView(view2, R.id.img_back, "field 'img_back'", ImageView.class);
        imgBackView = view2;
        // ButterKnife's debouncing listener drops clicks that come in quick succession, so a fast
        // double tap finishes the activity once.
        imgBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.txt_lable = Utils.findRequiredViewAsType(view, R.id.txt_lable, "field 'txt_lable'", TextView.class);
        target.itvMenu = Utils.findRequiredViewAsType(view, R.id.itvMenu, "field 'itvMenu'", IconTextView.class);
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // target is cleared before anything else, so a second call reaches this check and throws
        // instead of touching released views.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.lst = null;
        target.img_back = null;
        target.txt_lable = null;
        target.itvMenu = null;

        ((AdapterView<?>) lstView).setOnItemClickListener(null);
        lstView = null;
        imgBackView.setOnClickListener(null);
        imgBackView = null;

    }


}
