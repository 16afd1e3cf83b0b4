package com.cropImage;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Stand-in for the crop-image module's Util: bitmap rotation.
 */
public class Util {
    /**
     * Returns the bitmap turned clockwise by the given degrees.
     */
    public static Bitmap rotateImage(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
