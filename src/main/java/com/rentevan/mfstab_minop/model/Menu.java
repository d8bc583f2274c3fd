/*
 * Holds one menu entry: an int icon value and a display name.
 */
package com.rentevan.mfstab_minop.model;

public class Menu {

    public int menuItemIcon;
    public String menuItemName;
}
