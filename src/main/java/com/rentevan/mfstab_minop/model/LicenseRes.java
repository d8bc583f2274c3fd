/*
 * Gson response carrying the "lic" string, plus em and ec inherited from commanRes.
 */
package com.rentevan.mfstab_minop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LicenseRes extends commanRes implements Serializable {

    @Expose
    @SerializedName("lic")
    public String lic;
}
