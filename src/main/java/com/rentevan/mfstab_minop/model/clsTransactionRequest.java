/*
 * Serializable record holding an id, employee id and name, an InOutTime string, location, photo
 * bytes, an upload flag and a device id.
 */
package com.rentevan.mfstab_minop.model;

import java.io.Serializable;

public class clsTransactionRequest implements Serializable{

    public int Id;
    public String EmpId;
    public String EmpName;
    public String InOutTime;
    public String Location;
    public byte[] EmpPhoto;
    public String isUpload;
    public String DeviceId;

}
