/*
 * Checks that the gray-image helper turns each byte b into an opaque gray of 255 - b, laid out row
 * by row, and that Utils.rotateBitmap by 90 swaps width and height and turns the picture
 * clockwise.
 */
package com.ixtaro.izzixoemapi32.izzix32.usb;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ixtaro.izzixoemapi32.izzix32.comm.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IxtaroFPImageHelperTest {

    @Test
    public void grayImageInvertsEachByteAndRotationTurnsIt() {
        // Worked values: 0 becomes white 0xFF, 10 becomes 0xF5 (245), 200 becomes 0x37 (55), and
        // 255 becomes black; index 3 is row 1, column 0, because the width is 3.
        byte[] buffer = {0, 10, (byte) 200, (byte) 255, 0, 0};
        Bitmap image = IxtaroFPImageHelper.createGrayImageWithInversionFromImageBuffer(buffer, 3, 2);
        assertEquals(3, image.getWidth());
        assertEquals(2, image.getHeight());
        assertEquals(0xFFFFFFFF, image.getPixel(0, 0));
        assertEquals(0xFFF5F5F5, image.getPixel(1, 0));
        assertEquals(0xFF373737, image.getPixel(2, 0));
        assertEquals(0xFF000000, image.getPixel(0, 1));

        // The expected pixels follow a clockwise turn, where source (x, y) lands at (1 - y, x):
        // black (0, 1) goes to (0, 0), white (0, 0) goes to (1, 0) and (2, 0) goes to (1, 2).
        Bitmap turned = Utils.rotateBitmap(image, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(3, turned.getHeight());
        assertEquals(0xFF000000, turned.getPixel(0, 0));
        assertEquals(0xFFFFFFFF, turned.getPixel(1, 0));
        assertEquals(0xFF373737, turned.getPixel(1, 2));
    }
}
