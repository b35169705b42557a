package com.ixtaro.izzixoemapi32.izzix32.comm.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Utils {

    /**
     * Returns the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
