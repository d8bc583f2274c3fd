/*
 * Response of eight strings, read by field name, plus commanRes's em and ec.
 */
package com.rentevan.mfstab_minop.model;

public class clsSayHelloResponse extends commanRes {
    public String adl;
    public String cmd;
    public String ifu;
    public String intt;
    public String isloc;
    public String itrt;
    public String lav;
    public String su;
}
