/*
 * Holds the eight string fields of one entry in a download response's ul list.
 */
package com.rentevan.mfstab_minop.model;

public class User {

    public String pid;
    public String pt;
    public String en;
    public String eml;
    public String iso1;
    public String iso2;
    public String ics1;
    public String ics2;
}
