/*
 * Gson request body with three strings under keys "sv", "did" and "ppid"; each is marked @Expose.
 */
package com.rentevan.mfstab_minop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class clsDownloadUserReq {
    @Expose
    @SerializedName("sv")
    public String sv;

    @Expose
    @SerializedName("did")
    public String did;

    @Expose
    @SerializedName("ppid")
    public String ppid;

}
