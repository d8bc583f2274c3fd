// Stand-in for the MFS100 USB fingerprint scanner SDK: no device is attached here, so Init,
// LoadFirmware, AutoCapture and MatchISO return a non-zero "no device" error code, and
// UnInit, StopAutoCapture and Dispose do nothing.
package com.rentevan.mfs100;

import android.content.Context;

public class MFS100 {
    public static final int SUCCESS = 0;
    public static final int NO_DEVICE = -1;
    public static final int INVALID_TEMPLATE = -2;

    private final MFS100Event event;
    private Context context;

    public MFS100(MFS100Event event) {
        this.event = event;
    }

    public void SetApplicationContext(Context context) {
        this.context = context;
    }

    public int Init() {
        return NO_DEVICE;
    }

    public int UnInit() {
        return SUCCESS;
    }

    public void Dispose() {
        context = null;
    }

    public int LoadFirmware() {
        return NO_DEVICE;
    }

    /**
     * Returns at once with NO_DEVICE; fingerData is left as it was.
     */
    public int AutoCapture(FingerData fingerData, int timeout, boolean detectFinger) {
        return NO_DEVICE;
    }

    public int StopAutoCapture() {
        return SUCCESS;
    }

    /**
     * Callers treat a negative result as an error code, so both failures are negative.
     */
    public int MatchISO(byte[] probeTemplate, byte[] galleryTemplate) {
        if (probeTemplate == null || probeTemplate.length == 0
                || galleryTemplate == null || galleryTemplate.length == 0) {
            return INVALID_TEMPLATE;
        }
        return NO_DEVICE;
    }

    public String GetErrorMsg(int code) {
        switch (code) {
            case SUCCESS:
                return "Success";
            case NO_DEVICE:
                return "No device connected";
            case INVALID_TEMPLATE:
                return "Invalid template";
            default:
                return "Unknown error (" + code + ")";
        }
    }
}
