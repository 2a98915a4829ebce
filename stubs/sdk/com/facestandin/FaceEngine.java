/*
 * Stand-in for a face recognition engine, which no registry serves: the "feature" of a face is the
 * photo scaled down to 16x16 grey levels, and two features are as similar as those levels are close.
 */
package com.facestandin;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FaceEngine {
    private static final int SIZE = 16;

    public static byte[] extractFeature(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, SIZE, SIZE, true);
        byte[] feature = new byte[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int pixel = small.getPixel(x, y);
                feature[y * SIZE + x] = (byte) ((Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100);
            }
        }
        return feature;
    }

    /** 1 for the same grey levels, 0 for the most different. */
    public static float compareFeature(byte[] a, byte[] b) {
        long difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return 1f - difference / (255f * a.length);
    }
}
