/*
 * Connects to the fingerprint sensor over Android's USB host API. It finds the sensor by the
 * vendor and product ids of IxtaroFPUsbSettings, asks the user for permission when it has none,
 * opens the sensor and claims its interface, then offers Izzix32 the vendor control transfers and
 * the bulk image read. Unplugging the sensor closes the driver and tells the listener.
 */
package com.ixtaro.izzixoemapi32.izzix32.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import com.ixtaro.izzixoemapi32.izzix32.comm.IzxValues;

import java.util.Arrays;

public class IxtaroFPUsbDriver {

    /**
     * Action of the permission broadcast. connect registers the receiver for it and addresses it
     * to this package only, so the answer to requestPermission comes back to onReceive.
     */
    public static final String ACTION_USB_PERMISSION = "com.ixtaro.izzixoemapi32.izzix32.USB_PERMISSION";
    /**
     * Timeout in milliseconds for each control and bulk transfer.
     */
    private static final int TIMEOUT_MS = 3000;
    /**
     * A device is taken when its vendor id is VENDOR_ID or VENDOR_FD_FM_ID and its product id is
     * any of these.
     */
    private static final int[] PRODUCT_IDS = {
            IxtaroFPUsbSettings.PRODUCT_ID,
            IxtaroFPUsbSettings.IZZIX_FD1000, IxtaroFPUsbSettings.IZZIX_FD1000V,
            IxtaroFPUsbSettings.IZZIX_FD2000, IxtaroFPUsbSettings.IZZIX_FD2000V,
            IxtaroFPUsbSettings.IZZIX_FINGERPRINT_DEVICE, IxtaroFPUsbSettings.IZZIX_SMART_DEVICE,
            IxtaroFPUsbSettings.IZX_FDEVICE, IxtaroFPUsbSettings.IZX_SDEVICE,
            IxtaroFPUsbSettings.IZZIX_SMARTBIO, IxtaroFPUsbSettings.IZX_SMARTBIO,
            IxtaroFPUsbSettings.IZZIX_FM1000, IxtaroFPUsbSettings.IZZIX_FM1000V};

    /**
     * Listener for the driver's events. onFPUsbConnected is posted to the main looper; the data
     * and log callbacks run on the thread whose call caused them. The string form of
     * onFPUsbReceivedData carries a hex dump of each IN control transfer, and the byte form
     * carries each full bulk read.
     */
    public interface IxtaroFPUsbCallBack {
        void onFPUsbConnected();
        void onFPUsbDisConnected();
        void onFPUsbReceivedData(byte[] receivedData);
        void onFPUsbReceivedData(String sensorset);
        void onFPUsbSendLog(String event);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IxtaroFPUsbCallBack mCallback;
    /**
     * The sensor found by the last connect; onReceive ignores broadcasts about any other device.
     */
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    /**
     * Bulk IN endpoint of interface 0; bulkRead returns -1 while it is null.
     */
    private UsbEndpoint mBulkIn;
    /**
     * Keeps the receiver registered at most once, since unregistering a receiver that is not
     * registered throws.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Broadcasts without a device, or for another USB device, are dropped here.
            if (device == null || !device.equals(mDevice)) {
                return;
            }
            try {
                // close also unregisters this receiver, so after a detach no further broadcast
                // arrives until connect runs again.
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
                    close();
                    if (mCallback != null) {
                        mCallback.onFPUsbDisConnected();
                    }
                } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    open();
                } else {
                    log("USB permission denied");
                }
            } catch (UsbException e) {
                log(e.getMessage());
            }
        }
    };

    public IxtaroFPUsbDriver(Context context) {
        mContext = context;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public void setCallbackListener(IxtaroFPUsbCallBack callback) {
        mCallback = callback;
    }

    /**
     * Connected means open succeeded and close has not run since; only those two methods set or
     * clear mConnection.
     */
    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Opens the sensor at once when permission is held; else asks the user and opens it when the
     * permission arrives. The connect callback is posted, so a listener set right after this call
     * still receives it.
     */
    public void connect() throws UsbException {
        // Cleared first so that a failed search throws rather than reusing the device from an
        // earlier connect.
        mDevice = null;
        // When several sensors match, the last one in the device list is used.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            int vendorId = device.getVendorId();
            if ((vendorId == IxtaroFPUsbSettings.VENDOR_ID || vendorId == IxtaroFPUsbSettings.VENDOR_FD_FM_ID)
                    && Arrays.stream(PRODUCT_IDS).anyMatch(id -> id == device.getProductId())) {
                mDevice = device;
            }
        }
        if (mDevice == null) {
            throw new UsbException("Ixtaro fingerprint sensor not found");
        }
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // Registered before the permission request, so the answer cannot arrive unseen.
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            mReceiverRegistered = true;
        }
        // When permission is already held, the sensor opens synchronously and any UsbException
        // reaches the caller.
        if (mUsbManager.hasPermission(mDevice)) {
            open();
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            // FLAG_MUTABLE lets UsbManager fill in EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED,
            // which onReceive reads.
            mUsbManager.requestPermission(mDevice,
                    PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    private void open() throws UsbException {
        // Steps run in order: open the device, claim interface 0, find the bulk IN endpoint, then
        // publish the connection.
        UsbDeviceConnection connection = mUsbManager.openDevice(mDevice);
        if (connection == null) {
            throw new UsbException("Cannot open the fingerprint sensor");
        }
        UsbInterface usbInterface = mDevice.getInterface(0);
        // Claiming with force set detaches any kernel driver bound to the interface.
        if (!connection.claimInterface(usbInterface, true)) {
            // The connection is closed before throwing, so a failed claim leaves no open handle.
            connection.close();
            throw new UsbException("Cannot claim the fingerprint sensor's interface");
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            // If the interface has more than one bulk IN endpoint, the last one wins.
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                mBulkIn = endpoint;
            }
        }
        mInterface = usbInterface;
        // Set last, so isConnected stays false when any earlier step throws.
        mConnection = connection;
        log("Connected " + mDevice.getDeviceName());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The state is checked again when the post runs, because close may have run in
                // between.
                if (mCallback != null && isConnected()) {
                    mCallback.onFPUsbConnected();
                }
            }
        });
    }

    public void close() throws UsbException {
        // The receiver is unregistered even when no connection is open, so a close during a
        // pending permission request loses its answer.
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mUsbReceiver);
            mReceiverRegistered = false;
        }
        if (mConnection == null) {
            return;
        }
        // The interface is released before the connection closes. The connection is closed and
        // cleared even when the release fails, and only then is the failure thrown.
        boolean released = mConnection.releaseInterface(mInterface);
        mConnection.close();
        mConnection = null;
        log("Closed");
        if (!released) {
            throw new UsbException("Cannot release the fingerprint sensor's interface");
        }
    }

    /**
     * One vendor request on the control pipe.
     *
     * @return the number of bytes moved, or a negative value on failure
     */
    public int controlTransfer(IzxValues.VendorRequestType request, int value, int index, byte[] buffer, int offset, int length) {
        // Without a connection the call fails with -1 and never reaches the device.
        if (mConnection == null) {
            return -1;
        }
        int count = mConnection.controlTransfer(request.getRequestType(), request.getRequest(), value, index,
                buffer, offset, length, TIMEOUT_MS);
        // Only IN requests that moved bytes are reported. For example, a read at index 0x0010 that
        // returns 34 12 is sent as "0010: 34 12".
        if (count > 0 && (request.getRequestType() & UsbConstants.USB_DIR_IN) != 0 && mCallback != null) {
            StringBuilder sensorset = new StringBuilder(String.format("%04X:", index));
            for (int i = 0; i < count; i++) {
                sensorset.append(String.format(" %02X", buffer[offset + i]));
            }
            mCallback.onFPUsbReceivedData(sensorset.toString());
        }
        return count;
    }

    /**
     * Reads length bytes from the bulk IN endpoint in transfers of at most MAX_BUFFER_SIZE.
     *
     * @return length, or a negative value when a transfer fails
     */
    public int bulkRead(byte[] buffer, int length) {
        if (mConnection == null || mBulkIn == null) {
            return -1;
        }
        // A bulk transfer may return fewer bytes than asked, so the loop carries on at the offset
        // reached. Each transfer asks for at most MAX_BUFFER_SIZE.
        for (int total = 0; total < length; ) {
            int count = mConnection.bulkTransfer(mBulkIn, buffer, total,
                    Math.min(IxtaroFPUsbSettings.MAX_BUFFER_SIZE, length - total), TIMEOUT_MS);
            // A zero or negative count aborts the whole read, which also keeps the loop from
            // spinning on an endpoint that returns nothing.
            if (count <= 0) {
                return -1;
            }
            total += count;
        }
        if (mCallback != null) {
            // The listener gets its own copy of exactly length bytes, so later captures into the
            // same buffer do not change what it holds.
            mCallback.onFPUsbReceivedData(Arrays.copyOf(buffer, length));
        }
        return length;
    }

    /**
     * Events raised before a listener is set are dropped.
     */
    private void log(String event) {
        if (mCallback != null) {
            mCallback.onFPUsbSendLog(event);
        }
    }
}
