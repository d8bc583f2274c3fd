/*
 * Base response with two strings, em and ec, extended by LicenseRes, clsDownloadRes and
 * clsSayHelloResponse.
 */
package com.rentevan.mfstab_minop.model;

public class commanRes {
    public String em;
    public String ec;
}
