// Stand-in for the device event callback of the MFS100 USB fingerprint scanner SDK. The
// stand-in MFS100 never sees a device, so nothing here is ever called by it.
package com.rentevan.mfs100;

public interface MFS100Event {

    void OnDeviceAttached(int vid, int pid, boolean hasPermission);

    void OnDeviceDetached();

    void OnHostCheckFailed(String err);
}
