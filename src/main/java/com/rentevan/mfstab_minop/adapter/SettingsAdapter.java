/*
 * Supplies a list view with one row per Menu, in list order, showing its icon and name. The
 * adapter keeps the caller's list rather than a copy, so changes made to that list appear once the
 * view is told the data changed.
 */
package com.rentevan.mfstab_minop.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentevan.mfstab_minop.R;
import com.rentevan.mfstab_minop.model.Menu;

import java.util.ArrayList;

/**
 * Rows of the settings list: each Menu's icon and name, in the order given.
 */
public class SettingsAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Menu> menus;

    public SettingsAdapter(Activity activity, ArrayList<Menu> menus) {
        this.activity = activity;
        this.menus = menus;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Both the icon and the text are set for every position
        // so nothing from an earlier item remains.
        View row = convertView;
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.row_setting, parent, false);
        }
        Menu menu = menus.get(position);
        ((ImageView) row.findViewById(R.id.img_setting)).setImageResource(menu.menuItemIcon);
        ((TextView) row.findViewById(R.id.txt_setting)).setText(menu.menuItemName);
        return row;
    }
}
