package com.alvonia.wovo.util;

import android.graphics.Bitmap;

public class Constants {

    /** Box radius in pixels; callers pass a 50x50 thumbnail that is then stretched full screen. */
    private static final int BLUR_RADIUS = 8;
    /** Three box passes approximate a Gaussian blur. */
    private static final int BLUR_PASSES = 3;

    /**
     * Returns a blurred copy of the bitmap (the source is left as it is): three passes of a
     * separable box blur over every ARGB channel, with the edge pixels repeated past the border.
     */
    public static Bitmap fastblur(Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return bitmap;
        }
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // Rows from pixels into temp, then columns from temp back into pixels.
            boxBlur(pixels, temp, w, h, BLUR_RADIUS, true);
            boxBlur(temp, pixels, w, h, BLUR_RADIUS, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, keeping a running sum per channel
     * over the 2 * radius + 1 window.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // With radius 8 the window is 17 pixels. A channel sum stays at most 17 * 255 = 4335, and
        // the division gives 0 to 255.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // A row starts at line * w; a column starts at line and moves w entries per step.
            int start = horizontal ? line * w : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Clamped indices repeat the edge: for the first pixel, pixel 0 is counted 9 times,
            // plus pixels 1 to 8.
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, length) * step];
                sa += (p >>> 24) & 0xff;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds down, so each pass can lower a channel slightly but
                // never push it past 255.
                out[start + i * step] = ((sa / window) << 24) | ((sr / window) << 16) | ((sg / window) << 8) | (sb / window);
                // After writing position i, the window slides from i - radius..i + radius one
                // place to the right.
                int add = in[start + clamp(i + radius + 1, length) * step];
                int remove = in[start + clamp(i - radius, length) * step];
                sa += ((add >>> 24) & 0xff) - ((remove >>> 24) & 0xff);
                sr += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                sg += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                sb += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
