/*
 * Serializable record of a registered entry: an id, employee id, name and email, two string flags,
 * four image byte arrays, a user image and a selection flag.
 */
package com.rentevan.mfstab_minop.model;

import java.io.Serializable;

/**
 * RegisterDataModel Class
 */
public class RegisterDataModel implements Serializable{

    public int id;
    public String empId;
    public String empName, Email;
    public String isUpload;
    public String isEngineDataAvailable;
    public byte[] image_name_left,image_name_right,image_name_left_ics,image_name_right_ics;
    public byte[] image_user;
    public boolean isSelected;

}
