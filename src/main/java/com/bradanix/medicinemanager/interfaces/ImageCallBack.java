/*
 * Callback that receives a success flag together with a Bitmap.
 */
package com.bradanix.medicinemanager.interfaces;

import android.graphics.Bitmap;

public interface ImageCallBack {
    void ImageCallBack(boolean isSuccess, Bitmap bm);
}
