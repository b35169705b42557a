/*
 * Drives UsbTestActivity by tapping its buttons while ShadowIxtaroSensor is attached, detached,
 * waiting for permission or holding a placed finger, then reads the result text views and image
 * views. The scan helper always places the finger before tapping, because the sensor copies the
 * placed image into its frame when a capture starts. The tests cover which states enable the scan
 * buttons, closing on stop, 1:1 enroll and match, rejection of a flat image, and the four 1:N
 * slots. Finger images are raw 280 x 320 gray files read from the classpath under /fingers.
 */
package com.ixtaro.testactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtaro.izzixoemapi32.izzix32.R;
import com.ixtaro.stubs.ShadowIxtaroSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbTestActivityTest {

    /**
     * The four scan buttons, which the tests expect to be enabled only while the sensor is
     * connected.
     */
    private static final int[] SCAN_BUTTONS = {R.id.btn_usb_OneToOne_FP_Scan1, R.id.btn_usb_OneToOne_FP_Scan2,
            R.id.btn_usb_OneToN_FP_Scan1, R.id.btn_usb_OneToN_FP_Scan2};

    /**
     * Loads a raw image from the test resources; a missing file makes getResourceAsStream return
     * null, so the call fails.
     */
    private static byte[] finger(String name) throws IOException {
        return UsbTestActivityTest.class.getResourceAsStream("/fingers/" + name + ".raw").readAllBytes();
    }

    /**
     * setup runs create, start and resume, and idling the main looper then runs anything posted
     * during them, so the buttons have their final state before a test checks them.
     */
    private static ActivityController<UsbTestActivity> start() {
        ActivityController<UsbTestActivity> controller = Robolectric.buildActivity(UsbTestActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void assertButtonsEnabled(UsbTestActivity activity, boolean enabled) {
        for (int id : SCAN_BUTTONS) {
            assertEquals(enabled, activity.findViewById(id).isEnabled());
        }
    }

    /**
     * The text is read right after the click without idling the looper, so the activity must set
     * it during the click itself.
     */
    private static String scan(UsbTestActivity activity, int button, byte[] image, int resultView) {
        ShadowIxtaroSensor.placeFinger(image);
        activity.findViewById(button).performClick();
        return ((TextView) activity.findViewById(resultView)).getText().toString();
    }

    /**
     * Counts an image as shown only when the view holds a BitmapDrawable.
     */
    private static boolean showsImage(UsbTestActivity activity, int imageView) {
        return ((ImageView) activity.findViewById(imageView)).getDrawable() instanceof BitmapDrawable;
    }

    @Test
    public void attachedSensorEnablesScanButtonsAndLeavingClosesTheDriver() {
        ShadowIxtaroSensor.attach(true);
        ActivityController<UsbTestActivity> controller = start();
        assertButtonsEnabled(controller.get(), true);

        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        ShadowIxtaroSensor.placeFinger(new byte[ShadowIxtaroSensor.WIDTH * ShadowIxtaroSensor.HEIGHT]);
        controller.get().findViewById(R.id.btn_usb_OneToOne_FP_Scan1).performClick();
        assertEquals(" FPAPIERR_CAN_NOT_OPEN_DEVICE",
                ((TextView) controller.get().findViewById(R.id.TextView_EnrollExtractResult)).getText().toString());
    }

    @Test
    public void noSensorOrDetachedSensorDisablesScanButtons() {
        // With nothing attached the buttons start disabled; after an attach, detach removes the
        // device and broadcasts ACTION_USB_DEVICE_DETACHED, which disables them again.
        assertButtonsEnabled(start().get(), false);

        ShadowIxtaroSensor.attach(true);
        UsbTestActivity activity = start().get();
        ShadowIxtaroSensor.detach();
        assertButtonsEnabled(activity, false);
    }

    @Test
    public void connectsOnceTheUserGrantsPermission() {
        ShadowIxtaroSensor.attach(false);
        UsbTestActivity activity = start().get();
        assertButtonsEnabled(activity, false);

        ShadowIxtaroSensor.grantPermission();
        assertButtonsEnabled(activity, true);
    }

    @Test
    public void oneToOneEnrollAndMatch() throws IOException {
        ShadowIxtaroSensor.attach(true);
        UsbTestActivity activity = start().get();

        assertEquals(" FPAPIERR_OK", scan(activity, R.id.btn_usb_OneToOne_FP_Scan1, finger("finger_a"), R.id.TextView_EnrollExtractResult));
        assertTrue(showsImage(activity, R.id.usb_imageView1));
        String match = scan(activity, R.id.btn_usb_OneToOne_FP_Scan2, finger("finger_a"), R.id.TextView_OneToOneMatchingResult);
        assertEquals(" FPAPIERR_OK(score :100)", match);
        assertTrue(showsImage(activity, R.id.usb_imageView2));

        String other = scan(activity, R.id.btn_usb_OneToOne_FP_Scan2, finger("finger_b"), R.id.TextView_OneToOneMatchingResult);
        assertTrue(other.startsWith(" FPAPIERR_MATCH_FAILED"));
    }

    @Test
    public void fakeFingerShowsImageAndNoMatch() throws IOException {
        ShadowIxtaroSensor.attach(true);
        UsbTestActivity activity = start().get();
        scan(activity, R.id.btn_usb_OneToOne_FP_Scan1, finger("finger_a"), R.id.TextView_EnrollExtractResult);
        byte[] flat = new byte[ShadowIxtaroSensor.WIDTH * ShadowIxtaroSensor.HEIGHT];
        Arrays.fill(flat, (byte) 128);

        assertEquals(" FPAPIERR_FAKER_FINGERPRINT", scan(activity, R.id.btn_usb_OneToOne_FP_Scan2, flat, R.id.TextView_MatchingExtractResult));
        assertTrue(showsImage(activity, R.id.usb_imageView2));
        assertEquals(" ", ((TextView) activity.findViewById(R.id.TextView_OneToOneMatchingResult)).getText().toString());
    }

    @Test
    public void oneToNEnrollFillsSlotsWrappingAfterFourAndMatchFindsTheSlot() throws IOException {
        ShadowIxtaroSensor.attach(true);
        UsbTestActivity activity = start().get();
        TextView count = activity.findViewById(R.id.TextView_EnrollCountValue);
        scan(activity, R.id.btn_usb_OneToN_FP_Scan1, finger("finger_a"), R.id.TextView_EnrollExtractResult);
        scan(activity, R.id.btn_usb_OneToN_FP_Scan1, finger("finger_b"), R.id.TextView_EnrollExtractResult);
        assertEquals("2", count.getText().toString());
        assertEquals(" FPAPIERR_OK ,  FindIndex : 1",
                scan(activity, R.id.btn_usb_OneToN_FP_Scan2, finger("finger_b"), R.id.TextView_OneToNMatchingResult));

        for (int i = 0; i < 3; i++) {
            scan(activity, R.id.btn_usb_OneToN_FP_Scan1, finger("finger_b"), R.id.TextView_EnrollExtractResult);
        }
        assertEquals("4", count.getText().toString());
        assertEquals(" FPAPIERR_MATCH_FAILED ,  FindIndex : -101",
                scan(activity, R.id.btn_usb_OneToN_FP_Scan2, finger("finger_a"), R.id.TextView_OneToNMatchingResult));
    }
}
