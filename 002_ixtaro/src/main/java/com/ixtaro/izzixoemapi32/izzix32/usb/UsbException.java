/*
 * Checked exception with only a message, caught around the driver's connect and close calls.
 */
package com.ixtaro.izzixoemapi32.izzix32.usb;

public class UsbException extends Exception {
    public UsbException(String error) {
        super(error);
    }
}
