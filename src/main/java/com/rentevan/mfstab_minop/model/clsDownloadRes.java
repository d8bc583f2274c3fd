/*
 * Download response holding the ul list of User entries; Gson matches fields by name here.
 */
package com.rentevan.mfstab_minop.model;

import java.util.ArrayList;

public class clsDownloadRes extends commanRes {

    public ArrayList<User> ul;

}
