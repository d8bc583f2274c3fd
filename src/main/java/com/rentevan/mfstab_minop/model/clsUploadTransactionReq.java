/*
 * Gson request body of six strings under keys sv, did, pid, iot, loc and ladd. @SerializedName
 * fixes each key regardless of the Java field name, and @Expose marks every field for
 * serialization.
 */
package com.rentevan.mfstab_minop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class clsUploadTransactionReq {

    @Expose
    @SerializedName("sv")
    public String sv;

    @Expose
    @SerializedName("did")
    public String did;

    @Expose
    @SerializedName("pid")
    public String pid;

    @Expose
    @SerializedName("iot")
    public String iot;

    @Expose
    @SerializedName("loc")
    public String loc;

    @Expose
    @SerializedName("ladd")
    public String ladd;

}
