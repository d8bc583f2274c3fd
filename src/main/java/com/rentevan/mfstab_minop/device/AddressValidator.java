/*
 * Accepts only dotted IPv4 text; null fails before the pattern is tried.
 */
package com.rentevan.mfstab_minop.device;

import java.util.regex.Pattern;

/**
 * Checks a numeric server address (the host part typed after "http://", port removed): four
 * dot-separated numbers from 0 to 255, e.g. "192.168.1.20".
 */
public class AddressValidator {

    /**
     * Each octet is 0-255 with no leading zero: "256" and "01" both fail, while "0" passes.
     */
    private static final Pattern IP_ADDRESS = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public boolean isValidAddress(String address) {
        return address != null && IP_ADDRESS.matcher(address).matches();
    }
}
