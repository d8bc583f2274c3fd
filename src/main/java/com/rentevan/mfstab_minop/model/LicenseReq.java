/*
 * Gson request body holding two strings, written under JSON keys "did" and "sv".
 */
package com.rentevan.mfstab_minop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LicenseReq {

    @Expose
    @SerializedName("did")
    public String did;

    @Expose
    @SerializedName("sv")
    public String sv;
}
