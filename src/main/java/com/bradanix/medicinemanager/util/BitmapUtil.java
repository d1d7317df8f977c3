/*
 * Converts images between Bitmap, JPEG bytes and base64 strings, loads image files scaled down by
 * powers of two, and compresses a bitmap under a byte limit. Encoding always goes through JPEG, so
 * any transparency is lost. Null or empty input gives an empty result or null instead of an
 * exception.
 */
package com.bradanix.medicinemanager.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片转换工具：Bitmap、字节数组与base64之间的转换，以及按大小压缩。
 */
public enum BitmapUtil {
    INSTANCE;

    /**
     * 照片最长边的上限，超过时按2的倍数缩小读取。
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Bitmap转JPEG字节
     */
    public byte[] bitmap2Byte(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail but gives the largest output.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    public Bitmap byteToBitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Bitmap转base64（JPEG，无换行，不带data:头）
     */
    public String bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        return Base64.encodeToString(bitmap2Byte(bitmap), Base64.NO_WRAP);
    }

    /**
     * base64转Bitmap，可带 data:image/xxx;base64, 头；无法解码时返回null
     */
    public Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        // Strips a data-URL prefix such as "data:image/png;base64," by keeping only what follows
        // the first comma.
        if (base64.startsWith("data:") && base64.contains(",")) {
            base64 = base64.substring(base64.indexOf(',') + 1);
        }
        try {
            return byteToBitmap(Base64.decode(base64, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            // Bad base64 ends as null, the same result as bytes that do not decode into an image.
            return null;
        }
    }

    /**
     * 读取路径上的图片，长边超过MAX_SIDE时缩小读取
     */
    public Bitmap getPic(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the long side fits. Example: 5000 px gives 2500 at 2,
        // still too big, and 1250 at 4, so sample is 4. An unreadable file reports -1 and stays at
        // 1.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 质量压缩到不超过maxBytes字节；质量降到最低仍超出时再缩小尺寸
     */
    public byte[] qualityCompression(Bitmap bitmap, int maxBytes) {
        if (bitmap == null) {
            return new byte[0];
        }
        Bitmap current = bitmap;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Tries quality 90 down to 10 in steps of 10 and returns the first result within
            // maxBytes.
            for (int quality = 90; quality >= 10; quality -= 10) {
                out.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes) {
                    return out.toByteArray();
                }
            }
            // A side of 1 pixel cannot shrink further, so the quality-10 bytes are returned even
            // if they exceed the limit.
            if (current.getWidth() <= 1 || current.getHeight() <= 1) {
                return out.toByteArray();
            }
            // Halves both sides and runs the quality loop again; e.g. 4000x3000 becomes 2000x1500.
            current = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
        }
    }
}
