/*
 * Gson request body of ten strings, each written under the short JSON key in its @SerializedName.
 * Renaming a Java field leaves the wire key unchanged. Each field carries @Expose, which a Gson
 * filtering by that annotation requires.
 */
package com.rentevan.mfstab_minop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class clsSayHelloRequest {

    @Expose
    @SerializedName("sv")
    public String sv;

    @Expose
    @SerializedName("did")
    public String did;

    @Expose
    @SerializedName("at")
    public String at;

    @Expose
    @SerializedName("av")
    public String av;

    @Expose
    @SerializedName("dt")
    public String dt;

    @Expose
    @SerializedName("fpc")
    public String fpc;

    @Expose
    @SerializedName("loc")
    public String loc;

    @Expose
    @SerializedName("rd")
    public String rd;

    @Expose
    @SerializedName("tc")
    public String tc;

    @Expose
    @SerializedName("uc")
    public String uc;

}
