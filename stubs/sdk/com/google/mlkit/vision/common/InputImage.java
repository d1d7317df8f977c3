/*
 * Stand-in for Google ML Kit's com.google.mlkit.vision.common.InputImage (an image handed to a recogniser;
 * the app passes rotation 0, so the bitmap is kept as it is).
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The rotation is ignored in this stub, unlike ML Kit, which applies it.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }
}
