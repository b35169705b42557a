/*
 * Turns a raw 8-bit sensor image into a bitmap for display. The sensor reports ridges bright, so
 * each gray value is inverted to show ridges dark on a light background.
 */
package com.ixtaro.izzixoemapi32.izzix32.usb;

import android.graphics.Bitmap;

public class IxtaroFPImageHelper {

    public static Bitmap createGrayImageWithInversionFromImageBuffer(byte[] buffer, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int gray = 255 - (buffer[i] & 0xFF);
            pixels[i] = 0xFF000000 | (gray << 16) | (gray << 8) | gray;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
