/*
 * STAND-IN for the USB fingerprint sensor (a device that can't be had here), under Robolectric: a
 * shadow of UsbDeviceConnection, registered for every run in robolectric.properties, plus calls
 * with which a run or a test attaches and detaches the sensor (through Robolectric's
 * ShadowUsbManager) and places or lifts a finger image. Its registers and data are one plain
 * memory; it answers the vendor requests of IzxValues that Izzix32 sends and nothing more. A
 * capture streams the placed image (blank without a finger) over the bulk endpoint and leaves the
 * sensor's live-finger reading, computed from the image's ridge contrast, in REG_FUNCTION_CALL.
 */
package com.ixtaro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.ixtaro.izzixoemapi32.izzix32.comm.IzxValues;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbDriver;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowIxtaroSensor {
    public static final int WIDTH = 280;
    public static final int HEIGHT = 320;
    /** What the sensor holds from the factory. */
    public static final int PRODUCT_TYPE = IzxValues.prodectType.DEV_FDEVICE.getprodectType();
    public static final int SENSOR_TYPE = 41; // IZZIX_SF1013M, 280 x 320
    public static final int FIRMWARE_VERSION = 0x0110;
    public static final byte[] SERIAL = "IXT-SF1013M-000001".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] VERSIONS_TLV = {0x01, 0x02, 0x01, 0x10, 0x02, 0x02, 0x00, 0x29};

    private static final byte[] memory = new byte[IzxValues.REG_MAX_ADDRESS + 1];
    private static byte[] finger;
    private static byte[] frame = new byte[0];
    private static int framePosition;
    private static UsbDevice device;

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    private static void writeWord(int address, int value) {
        memory[address] = (byte) value;
        memory[address + 1] = (byte) (value >> 8);
    }

    /** Plugs the sensor in, with or without the user's permission for this app. */
    public static UsbDevice attach(boolean withPermission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, "fingerprint", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, IzxValues.USB_HS_SIZE, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "sensor", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", IxtaroFPUsbSettings.VENDOR_ID,
                IxtaroFPUsbSettings.PRODUCT_ID, 0, 0, 0, "Ixtaro", "Fingerprint sensor", "1.10",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return new String(SERIAL, StandardCharsets.US_ASCII);
                    }
                });
        Arrays.fill(memory, (byte) 0);
        writeWord(IzxValues.REG_DEV_ID, PRODUCT_TYPE);
        writeWord(IzxValues.REG_DEV_TYPE, SENSOR_TYPE);
        writeWord(IzxValues.REG_DEV_FUNC, FIRMWARE_VERSION);
        System.arraycopy(SERIAL, 0, memory, IzxValues.REG_SERIAL, SERIAL.length);
        System.arraycopy(VERSIONS_TLV, 0, memory, IzxValues.REG_INFO_DATA, VERSIONS_TLV.length);
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, withPermission);
        return device;
    }

    /** The user grants the permission that the driver asked for. */
    public static void grantPermission() {
        shadowOf(usbManager()).addOrUpdateUsbDevice(device, true);
        broadcast(new Intent(IxtaroFPUsbDriver.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
    }

    /** Unplugs the sensor. */
    public static void detach() {
        shadowOf(usbManager()).removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places a finger: image is WIDTH x HEIGHT raw 8-bit gray, ridges bright. */
    public static void placeFinger(byte[] image) {
        finger = image.clone();
        writeWord(IzxValues.REG_TOUCH_SENSOR, 1);
    }

    public static void liftFinger() {
        finger = null;
        writeWord(IzxValues.REG_TOUCH_SENSOR, 0);
    }

    @Resetter
    public static void reset() {
        finger = null;
        frame = new byte[0];
        device = null;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        if (requestType == IzxValues.VendorRequestType.IZZIX_IOCTL_WRITE_REGISTER.getRequestType()
                && request == IzxValues.VendorRequestType.IZZIX_IOCTL_WRITE_REGISTER.getRequest()) {
            writeWord(index, value);
            return 0;
        }
        if (requestType == IzxValues.VendorRequestType.IZZIX_IOCTL_READ_REGISTER.getRequestType()
                && request == IzxValues.VendorRequestType.IZZIX_IOCTL_READ_REGISTER.getRequest()) {
            System.arraycopy(memory, index, buffer, offset, 2);
            return 2;
        }
        if (requestType == IzxValues.VendorRequestType.IZZIX_IOCTL_WRITE_DATA.getRequestType()
                && request == IzxValues.VendorRequestType.IZZIX_IOCTL_WRITE_DATA.getRequest()) {
            System.arraycopy(buffer, offset, memory, index, length);
            return length;
        }
        if (requestType == IzxValues.VendorRequestType.IZZIX_IOCTL_READ_DATA.getRequestType()
                && request == IzxValues.VendorRequestType.IZZIX_IOCTL_READ_DATA.getRequest()) {
            System.arraycopy(memory, index, buffer, offset, length);
            return length;
        }
        if (requestType == IzxValues.VendorRequestType.IZZIX_IOCTL_START_BULK.getRequestType()
                && request == IzxValues.VendorRequestType.IZZIX_IOCTL_START_BULK.getRequest()) {
            frame = finger != null ? finger.clone() : new byte[WIDTH * HEIGHT];
            framePosition = 0;
            long contrast = 0;
            for (int i = 1; i < frame.length; i++) {
                contrast += Math.abs((frame[i] & 0xFF) - (frame[i - 1] & 0xFF));
            }
            // a live finger's ridges give neighbouring pixels 16 or more apart on average
            writeWord(IzxValues.REG_FUNCTION_CALL, (int) Math.min(100, contrast * 100 / 16 / Math.max(1, frame.length - 1)));
            return 0;
        }
        return -1;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        int count = Math.min(length, frame.length - framePosition);
        if (count <= 0) {
            return -1;
        }
        System.arraycopy(frame, framePosition, buffer, offset, count);
        framePosition += count;
        return count;
    }
}
