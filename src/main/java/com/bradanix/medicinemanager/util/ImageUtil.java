package com.bradanix.medicinemanager.util;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageUtil {

    /**
     * A copy of the bitmap with its corners rounded (pixels outside the corner arcs made
     * transparent); the radius is in dp, at most half the shorter side.
     */
    public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, float radiusDp) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Radius in pixels, capped at half the shorter side. For example, 8 dp at density 2.5
        // gives 20 px, but a 60x100 bitmap caps it at 30 px.
        float radius = Math.min(radiusDp * context.getResources().getDisplayMetrics().density, Math.min(width, height) / 2f);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // the nearest point of the rectangle inset by the radius; beyond radius from it is outside the arc
                float px = x + 0.5f;
                float py = y + 0.5f;
                // Sample at the pixel centre. Inside the inset rectangle dx and dy are 0, so only
                // corner pixels can be cleared.
                float dx = px - Math.max(radius, Math.min(width - radius, px));
                float dy = py - Math.max(radius, Math.min(height - radius, py));
                if (dx * dx + dy * dy > radius * radius) {
                    // Zero means fully transparent in ARGB. The output is ARGB_8888, so that alpha
                    // is kept.
                    pixels[y * width + x] = 0;
                }
            }
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        return output;
    }
}
