/*
 * STAND-IN for the phone that hosts the app, under Robolectric; not one of the tests. It attaches
 * the stand-in sensor, starts DemoMainActivity, taps its connect button and starts the activity
 * that this asks for, then for each step of -Dsteps (button id:raw image file, comma separated)
 * places that finger on the sensor, taps that button and prints what the screen shows.
 *   mvn -q test -Dtest=AppStart -Dsteps=btn_usb_OneToOne_FP_Scan1:finger.raw,btn_usb_OneToOne_FP_Scan2:finger.raw
 */
package com.ixtaro.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtaro.izzixoemapi32.izzix32.R;
import com.ixtaro.testactivity.DemoMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        ShadowIxtaroSensor.attach(true);
        Activity main = Robolectric.buildActivity(DemoMainActivity.class).setup().get();
        main.findViewById(R.id.btn_connect_usb).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + screen.getLocalClassName() + ", scan buttons enabled: "
                + screen.findViewById(R.id.btn_usb_OneToOne_FP_Scan1).isEnabled());
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            String[] buttonAndFile = step.split(":", 2);
            ShadowIxtaroSensor.placeFinger(Files.readAllBytes(Paths.get(buttonAndFile[1])));
            screen.findViewById(screen.getResources().getIdentifier(buttonAndFile[0], "id", screen.getPackageName())).performClick();
            System.out.println(step);
            System.out.println("  enroll extract:   " + text(screen, R.id.TextView_EnrollExtractResult));
            System.out.println("  matching extract: " + text(screen, R.id.TextView_MatchingExtractResult));
            System.out.println("  1:1 matching:     " + text(screen, R.id.TextView_OneToOneMatchingResult));
            System.out.println("  1:N matching:     " + text(screen, R.id.TextView_OneToNMatchingResult));
            System.out.println("  1:N enrolled:     " + text(screen, R.id.TextView_EnrollCountValue));
            System.out.println("  image 1: " + picture(screen, R.id.usb_imageView1) + ", image 2: " + picture(screen, R.id.usb_imageView2));
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String picture(Activity screen, int id) {
        return ((ImageView) screen.findViewById(id)).getDrawable() instanceof BitmapDrawable ? "picture" : "none";
    }
}
