/*
 * Exercises Izzix32's register, stored-data, raw-data and capture calls against
 * ShadowIxtaroSensor, which keeps its registers and data in one byte memory and streams the placed
 * finger over the bulk endpoint. Before each test, connect attaches the sensor, which zero-fills
 * that memory and writes its identity values, and then opens a driver, so every test starts from
 * the same contents. The word helper reads a register back through DFP_ReadData to check what a
 * setup call wrote. The last test wraps a driver that was never connected.
 */
package com.ixtaro.izzixoemapi32.izzix32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixtaro.izzixoemapi32.izzix32.comm.Izzix32ErrorCodes;
import com.ixtaro.izzixoemapi32.izzix32.comm.IzxValues;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbDriver;
import com.ixtaro.stubs.ShadowIxtaroSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Izzix32Test {

    private Izzix32 izzix32;

    /**
     * Fills a repeatable pattern where byte i is seed + 7 * i cut to 8 bits, so bytes(3, 1) gives
     * 1, 8, 15; each area gets a different seed, so data read from the wrong area fails the array
     * comparison.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) (seed + 7 * i);
        }
        return data;
    }

    /**
     * Reads two bytes as one 2-byte packet and joins them low byte first, the order in which the
     * sensor's writeWord stores them, so bytes 0x10, 0x01 give 0x0110; the read's own code is
     * asserted so a failed read is not taken for a register value.
     */
    private int word(int address) {
        byte[] data = new byte[2];
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_ReadData(address, 2, 2, data, new short[1]));
        return (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
    }

    /**
     * The sensor is attached with permission before the driver is built and connected, and the
     * driver is connected before Izzix32 wraps it.
     */
    @Before
    public void connect() throws Exception {
        ShadowIxtaroSensor.attach(true);
        IxtaroFPUsbDriver driver = new IxtaroFPUsbDriver(RuntimeEnvironment.getApplication());
        driver.connect();
        izzix32 = new Izzix32(RuntimeEnvironment.getApplication(), driver);
    }

    @Test
    public void identityAndSetupRegisters() {
        short[] value = new short[1];
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_GetVersion(value));
        assertEquals(ShadowIxtaroSensor.FIRMWARE_VERSION, value[0]);
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_GetSensorType(value));
        assertEquals(ShadowIxtaroSensor.SENSOR_TYPE, value[0]);
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_InitReg());
        assertEquals(IzxValues.REG_UPDATE_VALUE, word(IzxValues.REG_DEV_INIT));
    }

    @Test
    public void storedDataAreasReadBackWhatWasSetAndStayLocked() {
        byte[] serial = bytes(32, 1);
        byte[] userData = bytes(32, 2);
        byte[] fingerData = bytes(256, 3);
        byte[] infoData = bytes(256, 4);
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_SetSerial(serial));
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_SetUserData(userData));
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_SetFingerData(fingerData));
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_SetInfoData(infoData));
        // Once all four areas are set, REG_DEV_INIT reads REG_LOCK_VALUE instead of the
        // REG_UPDATE_VALUE that InitReg leaves.
        assertEquals(IzxValues.REG_LOCK_VALUE, word(IzxValues.REG_DEV_INIT));

        // The Get calls' return codes are not asserted, only the bytes; the 32-byte buffer serves
        // both 32-byte areas because each read fills it completely.
        byte[] read = new byte[32];
        izzix32.DFP_GetSerial(read);
        assertArrayEquals(serial, read);
        izzix32.DFP_GetUserData(read);
        assertArrayEquals(userData, read);
        read = new byte[256];
        izzix32.DFP_GetFingerData(read);
        assertArrayEquals(fingerData, read);
        izzix32.DFP_GetInfoData(read);
        assertArrayEquals(infoData, read);
    }

    @Test
    public void rawDataMovesInPacketsWithinTheAddressSpace() {
        byte[] data = bytes(300, 5);
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_WriteData(0x4000, 300, 64, data));
        byte[] read = new byte[300];
        short[] packets = new short[1];
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_ReadData(0x4000, 300, 64, read, packets));
        assertArrayEquals(data, read);
        // 300 bytes in 64-byte packets take four full packets (256 bytes) and one of 44, so the
        // count is 5.
        assertEquals(5, packets[0]);

        // 32 bytes from 0xFFF0 would end at 0x1000F, past a 16-bit address, which fails both ways;
        // asking to write 301 bytes from a 300-byte array gives the data-count error.
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_ADDR_RANGE, izzix32.DFP_ReadData(0xFFF0, 32, 64, read, packets));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_ADDR_RANGE, izzix32.DFP_WriteData(0xFFF0, 32, 64, data));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_DATA_NUMBER, izzix32.DFP_WriteData(0x4000, 301, 64, data));
    }

    @Test
    public void capturesReadTheSensorsImage() {
        // 280 x 320 is the sensor's WIDTH x HEIGHT, 89600 bytes; only that leading part of the
        // larger image buffer is compared.
        byte[] finger = bytes(280 * 320, 9);
        ShadowIxtaroSensor.placeFinger(finger);
        byte[] image = new byte[307200];
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_Capture(20, image, finger.length));
        assertArrayEquals(finger, Arrays.copyOf(image, finger.length));
        image = new byte[307200];
        assertEquals(Izzix32ErrorCodes.IZZIX_OK, izzix32.DFP_CaptureWithGain(20, image, 40));
        assertArrayEquals(finger, Arrays.copyOf(image, finger.length));

        // A 1000-byte buffer is too small for the image; asking for one byte more than the frame
        // fails because the sensor's bulkTransfer returns -1 once its 89600-byte frame is used up.
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_NO_MEMORY, izzix32.DFP_CaptureWithGain(20, new byte[1000], 40));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_READ_IMAGE, izzix32.DFP_Capture(20, image, finger.length + 1));
    }

    @Test
    public void closedDriverGivesDeviceNotOpen() {
        izzix32 = new Izzix32(RuntimeEnvironment.getApplication(), new IxtaroFPUsbDriver(RuntimeEnvironment.getApplication()));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN, izzix32.DFP_GetTouchStatus(new boolean[1]));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN, izzix32.DFP_SetSerial(new byte[32]));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN, izzix32.DFP_ReadData(0, 2, 2, new byte[2], new short[1]));
        assertEquals(Izzix32ErrorCodes.IZZIX_ERR_DEVICE_NOT_OPEN, izzix32.DFP_CaptureWithGainEx2(new byte[307200],
                new int[1], new int[1], 0, 20, 40, 0, new float[1]));
    }
}
