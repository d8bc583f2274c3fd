/*
 * Immutable single-field wrapper holding one string value, which may be null.
 */
package com.rentevan.mfstab_minop.device;

public class ValueHolder {
    public final String value;

    public ValueHolder(String val) {
        this.value = val;
    }
}
