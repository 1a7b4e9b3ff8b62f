/*
 * Keeps a source bitmap and a radius and blurs on each draw: the pixels are read out, passed
 * through blur once along rows and once along columns, and drawn at the top-left with the shared
 * paint, so alpha and colour filter apply to the blurred copy. blur keeps a running sum for each
 * channel, adding the pixel that enters the window and removing the one that leaves, so its work
 * per pixel does not grow with the radius.
 */
package com.obnevel.weather.forecast.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap blurred with a box blur of the given radius (one pass across, one down).
 */
public class BlurBitmapDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Starts at 0, which gives a window of 1 and leaves every pixel unchanged.
     */
    private int radius;

    public BlurBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The inner call walks rows (neighbours 1 apart, rows width apart) and the outer call
        // walks columns (neighbours width apart, columns 1 apart), so each output averages a
        // square of side 2 * radius + 1.
        pixels = blur(blur(pixels, width, height, radius, 1, width), width, height, radius, width, 1);
        canvas.drawBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), 0, 0, paint);
    }

    /**
     * Averages each pixel with its neighbours within the radius along one direction: lines are
     * {@code lineStep} apart and pixels in a line {@code step} apart. Edges repeat the last pixel.
     */
    static int[] blur(int[] pixels, int width, int height, int radius, int step, int lineStep) {
        int[] out = new int[pixels.length];
        boolean across = step == 1;
        int lines = across ? height : width;
        int length = across ? width : height;
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            long[] sum = new long[4];
            // Primes the sum for output 0 with indices -radius..radius; clamped indices repeat the
            // edge pixel, e.g. radius 1 sums p0 + p0 + p1.
            for (int i = -radius; i <= radius; i++) {
                add(sum, pixels[start + clamp(i, length) * step], 1);
            }
            for (int i = 0; i < length; i++) {
                // Each channel sum divided by the window is at most 255, so the shifts rebuild one
                // ARGB int; the division truncates.
                out[start + i * step] = (int) ((sum[0] / window) << 24 | (sum[1] / window) << 16
                        | (sum[2] / window) << 8 | (sum[3] / window));
                // After writing pixel i the window slides: i + radius + 1 enters and i - radius
                // leaves, so with radius 1 and i = 0, p2 enters and the clamped p0 leaves, giving
                // p0 + p1 + p2 for i = 1.
                add(sum, pixels[start + clamp(i + radius + 1, length) * step], 1);
                add(sum, pixels[start + clamp(i - radius, length) * step], -1);
            }
        }
        return out;
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }

    private static void add(long[] sum, int color, int sign) {
        for (int channel = 0; channel < 4; channel++) {
            // Channel 0 is alpha (bits 24-31) through channel 3, blue (bits 0-7); sign -1 removes
            // the pixel from the sum.
            sum[channel] += sign * ((color >>> (24 - 8 * channel)) & 0xFF);
        }
    }

    /**
     * Draws a drawable into a new bitmap of its own size (100 x 100 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable hands back its own bitmap rather than a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1 and gets 100 pixels on that side.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
