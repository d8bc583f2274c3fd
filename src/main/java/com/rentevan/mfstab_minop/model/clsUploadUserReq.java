/*
 * Gson request body of twelve strings, each with @Expose and a short JSON key, and also Java
 * Serializable. Eight of the keys (pid, en, eml, pt, iso1, iso2, ics1, ics2) match User's field
 * names. The three that are not User fields are sv, did, cn and loc; sv and did also open the
 * other request bodies.
 */
package com.rentevan.mfstab_minop.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class clsUploadUserReq implements Serializable {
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
    @SerializedName("cn")
    public String cn;

    @Expose
    @SerializedName("en")
    public String en;

    @Expose
    @SerializedName("eml")
    public String eml;

    @Expose
    @SerializedName("pt")
    public String pt;

    @Expose
    @SerializedName("iso1")
    public String iso1;

    @Expose
    @SerializedName("iso2")
    public String iso2;

    @Expose
    @SerializedName("ics1")
    public String ics1;

    @Expose
    @SerializedName("ics2")
    public String ics2;

    @Expose
    @SerializedName("loc")
    public String loc;

}
