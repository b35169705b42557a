/*
 * Holds fixed integer identifiers and a 16384-byte buffer limit for the USB package as static
 * final constants. Nothing is computed here.
 */
package com.ixtaro.izzixoemapi32.izzix32.usb;

public class IxtaroFPUsbSettings {

    public final static int VENDOR_ID = 0x13F0;
    public final static int VENDOR_FD_FM_ID = 0x1053;

    public final static int PRODUCT_ID = 0x1730;
    public final static int MAX_BUFFER_SIZE = 16384;

    //Ixtaro
    public final static int IZZIX_FD1000 = 0x0100;
    public final static int IZZIX_FD1000V = 0x5010;
    public final static int IZZIX_FD2000 = 0x5100;
    public final static int IZZIX_FD2000V = 0x5110;
    public final static int IZZIX_FINGERPRINT_DEVICE = 0x5200;
    public final static int IZZIX_SMART_DEVICE = 0x5210;
    public final static int IZX_FDEVICE = 0x5220;
    public final static int IZX_SDEVICE = 0x5230;
    public final static int IZZIX_SMARTBIO = 0x5240;
    public final static int IZX_SMARTBIO = 0x5250;

    public final static int IZZIX_FM1000 = 0x0120;
    public final static int IZZIX_FM1000V =  0X1010;

}
