/*
 * Checks that tapping the main screen's connect button asks for UsbTestActivity. Robolectric
 * records the started intent instead of launching it, so the test reads that intent and then
 * builds the activity from it.
 */
package com.ixtaro.testactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixtaro.izzixoemapi32.izzix32.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoMainActivityTest {

    @Test
    public void connectButtonOpensUsbTestActivity() {
        DemoMainActivity activity = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_connect_usb).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UsbTestActivity.class.getName(), started.getComponent().getClassName());
        // Nothing is asserted here: bringing UsbTestActivity up with the recorded intent, without
        // an attached sensor, only has to finish without throwing.
        Robolectric.buildActivity(UsbTestActivity.class, started).setup();
    }
}
