// Stand-in for the capture result of the MFS100 USB fingerprint scanner SDK. No capture ever
// succeeds here, so the image and template stay empty (length 0, never null) and quality stays 0.
package com.rentevan.mfs100;

public class FingerData {
    private byte[] fingerImage = new byte[0];
    private byte[] isoTemplate = new byte[0];
    private int quality = 0;

    public FingerData() {
    }

    public byte[] FingerImage() {
        return fingerImage;
    }

    public byte[] ISOTemplate() {
        return isoTemplate;
    }

    public int Quality() {
        return quality;
    }
}
