/*
 * Drives IzzixOEMAPI32 under Robolectric against ShadowIxtaroSensor, whose attach, detach,
 * placeFinger and liftFinger calls set what the sensor reports. Before each test the sensor is
 * attached, an IxtaroFPUsbDriver connects to it and the API is initialized. The tests then check
 * device queries, captures with fake scores, image quality checks, feature extraction, and
 * template matching and conversion. Finger images are raw 8-bit resources, read as 280 by 320
 * pixels row by row.
 */
package com.ixtaro.izzixoemapi32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtaro.fingerapi.IxtaroFingerAPI;
import com.ixtaro.izzixoemapi32.comm.IzzixOEMAPI32ErrorCodes;
import com.ixtaro.izzixoemapi32.izzix32.usb.IxtaroFPUsbDriver;
import com.ixtaro.stubs.ShadowIxtaroSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class IzzixOEMAPI32Test {

    /**
     * Bytes in one full image at one byte per pixel; flat images and capture buffers use this
     * size.
     */
    private static final int SIZE = ShadowIxtaroSensor.WIDTH * ShadowIxtaroSensor.HEIGHT;
    /**
     * Expected length in bytes of a feature from getFingerEx, and of the template body copied into
     * the ISO record.
     */
    private static final int TEMPLATE_SIZE = 390;

    private IzzixOEMAPI32 api;

    /**
     * Raw images are read whole from the test resources under /fingers/.
     */
    private static byte[] finger(String name) throws IOException {
        return IzzixOEMAPI32Test.class.getResourceAsStream("/fingers/" + name + ".raw").readAllBytes();
    }

    /**
     * Multiplies each gray value by factor, truncating: at 0.3 a pixel of 200 becomes 60. This
     * flattens ridge contrast, which the tests expect to be judged too dry.
     */
    private static byte[] scaled(byte[] image, double factor) {
        byte[] out = new byte[image.length];
        for (int i = 0; i < image.length; i++) {
            out[i] = (byte) ((image[i] & 0xFF) * factor);
        }
        return out;
    }

    /**
     * One gray value over the whole image. The tests expect 230 to read as too wet and 128 as a
     * fake finger.
     */
    private static byte[] flat(int value) {
        byte[] image = new byte[SIZE];
        Arrays.fill(image, (byte) value);
        return image;
    }

    /**
     * Takes the feature straight from a stored image without a capture; the test fails here unless
     * extraction succeeds.
     */
    private byte[] extract(String name) throws IOException {
        byte[] feature = new byte[IzzixOEMAPI32Values.MAX_FEATUREVECT_LEN];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getExtractFeature(finger(name), 280, 320, feature));
        return feature;
    }

    @Before
    public void connect() throws Exception {
        // The sensor must be attached before connect, which throws when no matching device is
        // found.
        ShadowIxtaroSensor.attach(true);
        IxtaroFPUsbDriver driver = new IxtaroFPUsbDriver(RuntimeEnvironment.getApplication());
        driver.connect();
        api = new IzzixOEMAPI32(RuntimeEnvironment.getApplication(), driver);
        // Every test starts from a successful initialize.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.initialize());
    }

    @Test
    public void deviceStateAndIdentityComeFromTheSensor() {
        int[] productType = new int[1];
        int[] sensorType = new int[1];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getDevInfos(productType, sensorType));
        assertEquals(ShadowIxtaroSensor.PRODUCT_TYPE, productType[0]);
        assertEquals(ShadowIxtaroSensor.SENSOR_TYPE, sensorType[0]);

        byte[] serial = new byte[32];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getSerial(serial));
        // The serial buffer is longer than the shadow's serial, so only its leading bytes are
        // compared; the version TLV is checked the same way.
        assertArrayEquals(ShadowIxtaroSensor.SERIAL, Arrays.copyOf(serial, ShadowIxtaroSensor.SERIAL.length));
        byte[] versions = new byte[256];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getDevVersions(versions));
        assertArrayEquals(ShadowIxtaroSensor.VERSIONS_TLV, Arrays.copyOf(versions, ShadowIxtaroSensor.VERSIONS_TLV.length));
        String[] version = new String[1];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getFingerAPIVersion(version));
        assertEquals("3.2.10.6", version[0]);

        boolean[] touch = new boolean[1];
        // Touch status follows the finger the shadow holds: true while one is placed, false after
        // it is lifted.
        ShadowIxtaroSensor.placeFinger(flat(100));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getTouchStatus(touch));
        assertTrue(touch[0]);
        ShadowIxtaroSensor.liftFinger();
        api.getTouchStatus(touch);
        assertFalse(touch[0]);
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.isAvailableDevice());
    }

    @Test
    public void detachedSensorCannotBeOpened() {
        // Once the sensor is detached, each call tried here, initialize included, reports that the
        // device cannot be opened.
        ShadowIxtaroSensor.detach();
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE, api.isAvailableDevice());
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE, api.initialize());
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE, api.getDevInfos(new int[1], new int[1]));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE, api.getSerial(new byte[32]));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_CAN_NOT_OPEN_DEVICE, api.getFinger(new byte[SIZE], new byte[480]));
    }

    @Test
    public void capturesGiveTheSensorsImageSizeAndFakeScore() throws IOException {
        byte[] image = new byte[SIZE];
        ShadowIxtaroSensor.placeFinger(finger("finger_a"));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getCaptureImageEx(image, 20, 40));
        // The captured buffer must equal the placed image byte for byte.
        assertArrayEquals(finger("finger_a"), image);

        int[] width = new int[1];
        int[] height = new int[1];
        float[] fakeScore = new float[1];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getCaptureImageEx2(image, width, height, 0, 20, 40,
                IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW, fakeScore));
        // The size comes back from the sensor: 280 wide and 320 high.
        assertEquals(280, width[0]);
        assertEquals(320, height[0]);
        assertTrue(fakeScore[0] > 0.5f);
        api.getCaptureImageEx2(image, width, height, 0, 20, 40, IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_NOT, fakeScore);
        // With fake judging off the score is -1. A real finger under hardware judging scores over
        // 0.5, and a flat image scores 0.
        assertEquals(-1f, fakeScore[0], 0f);
        ShadowIxtaroSensor.placeFinger(flat(128));
        api.getCaptureImageEx2(image, width, height, 0, 20, 40, IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW, fakeScore);
        assertEquals(0f, fakeScore[0], 0f);
    }

    @Test
    public void imageCheckTellsDryWetAndWrongSizes() throws IOException {
        // The unchanged finger passes, the same finger at 30 percent gray is too dry, and a flat
        // 230 image is too wet.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getCaptureCheckImage(finger("finger_a"), 280, 320));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY, api.getCaptureCheckImage(scaled(finger("finger_a"), 0.3), 280, 320));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_WET, api.getCaptureCheckImage(flat(230), 280, 320));
        // A stated size of 300 by 360 is rejected, although the buffer holds a full 280 by 320
        // image.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_INVALID_IMAGESIZE, api.getCaptureCheckImage(flat(100), 300, 360));
    }

    @Test
    public void getFingerCapturesAndExtractsKeepingADryResultAndReportsASmallFinger() throws IOException {
        byte[] image = new byte[SIZE];
        byte[] feature = new byte[480];
        int[] fsize = new int[1];
        int[] quality = new int[1];
        ShadowIxtaroSensor.placeFinger(finger("finger_a"));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getFingerEx(image, feature, fsize, quality));
        // Capture plus extraction gives a 390-byte feature equal to one extracted from the same
        // stored image.
        assertEquals(TEMPLATE_SIZE, fsize[0]);
        assertTrue(quality[0] > 0);
        assertArrayEquals(extract("finger_a"), feature);

        ShadowIxtaroSensor.placeFinger(scaled(finger("finger_a"), 0.3));
        Arrays.fill(feature, (byte) 0);
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_TOO_DRY, api.getFingerEx(image, feature, fsize, quality));
        // A too-dry finger still yields a feature: the zeroed buffer now begins with 'I'.
        assertEquals('I', feature[0]);

        byte[] small = finger("finger_a");
        for (int i = 0; i < SIZE; i++) {
            // Keeps only columns 90 to 189 and rows 100 to 219, a 100 by 120 pixel patch, and
            // zeroes the rest; this must be reported as too small.
            if (i % 280 < 90 || i % 280 >= 190 || i / 280 < 100 || i / 280 >= 220) {
                small[i] = 0;
            }
        }
        ShadowIxtaroSensor.placeFinger(small);
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_SMALL_FINGERPRINT, api.getFingerEx(image, feature, fsize, quality));

        ShadowIxtaroSensor.placeFinger(flat(128));
        // With hardware and software fake judging at threshold 0.15, the flat 128 image is refused
        // as fake.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_FAKER_FINGERPRINT, api.getFingerEx2(image, new int[1], new int[1], 0,
                IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_HW_SW, 0.15f, new float[1], feature, fsize, quality));
        ShadowIxtaroSensor.liftFinger();
        // With no finger and fake judging off, extraction itself fails.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_EXTRACT_FAILED, api.getFingerEx2(image, new int[1], new int[1], 0,
                IzzixOEMAPI32Values.FAKER_FINGERPRINT_USE_NOT, 0.15f, new float[1], feature, fsize, quality));
    }

    @Test
    public void templatesMergeMatchAndConvert() throws IOException {
        byte[] a = extract("finger_a");
        byte[] b = extract("finger_b");
        int[] score = new int[1];
        byte[] merged = new byte[480];
        // Merges three features, two of them finger_a; the result must then match finger_a at the
        // highest level.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.collectFeature(a, b, a, merged));
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.matchFingerOneToOneEx(merged, a, IzzixOEMAPI32Values.HIGHEST_LEVEL, score));
        // finger_a and finger_b are different fingers, so even the lowest level rejects them, with
        // a score under 70.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_MATCH_FAILED, api.matchFingerOneToOneEx(a, b, IzzixOEMAPI32Values.LOWEST_LEVEL, score));
        assertTrue(score[0] < 70);
        // A zeroed buffer is refused as a feature vector rather than scored.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_VECT_FAILED, api.matchFingerOneToOne(new byte[480], a, 0));

        // A three-slot database of 480-byte templates: finger_b in slot 0, finger_a in slot 1,
        // slot 2 left zero.
        byte[] database = new byte[3 * 480];
        System.arraycopy(b, 0, database, 0, 480);
        System.arraycopy(a, 0, database, 480, 480);
        int[] findIndex = new int[1];
        // Searching all three slots finds finger_a at index 1.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.matchFingerOneToN(a, database, 3, 1, null, findIndex, null));
        assertEquals(1, findIndex[0]);
        // Searching only the first slot, which holds finger_b, finds no match.
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_MATCH_FAILED, api.matchFingerOneToN(a, database, 1, 1, null, findIndex, null));

        int[] coreX = new int[1];
        int[] coreY = new int[1];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getCoreLocation(coreX, coreY, a));
        // The core must lie near the image centre (140, 170): within 23 pixels across and 20 down.
        assertTrue(Math.abs(coreX[0] - 140) <= 23 && Math.abs(coreY[0] - 170) <= 20);

        byte[] iso = new byte[630];
        int[] isoSize = new int[1];
        assertEquals(IzzixOEMAPI32ErrorCodes.FPAPIERR_OK, api.getISOFromIxtaro(a, TEMPLATE_SIZE, iso, isoSize));
        // The ISO record is a 16-byte header starting with "FMR", followed by the 390 template
        // bytes unchanged, 406 bytes in all.
        assertEquals(16 + TEMPLATE_SIZE, isoSize[0]);
        assertEquals("FMR", new String(iso, 0, 3));
        assertArrayEquals(Arrays.copyOf(a, TEMPLATE_SIZE), Arrays.copyOfRange(iso, 16, isoSize[0]));
    }

    @Test
    public void nativeLibraryGivesItsOwnStrings() {
        // The library object comes from a plain constructor, and the test asks for non-empty
        // strings only, not any fixed value.
        IxtaroFingerAPI fingerAPI = new IxtaroFingerAPI();
        assertFalse(fingerAPI.getVersion().isEmpty());
        assertFalse(fingerAPI.stringFromJNI().isEmpty());
    }
}
