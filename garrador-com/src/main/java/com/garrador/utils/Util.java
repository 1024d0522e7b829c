/*
 * Converts between NV21 byte frames and ARGB bitmaps using full-range BT.601 coefficients, and
 * rotates bitmaps. byteToBitmap reads the same layout that getYUVByBitmap writes: luma first, then
 * one V/U pair per 2 x 2 block.
 */
package com.garrador.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Conversions between NV21 camera frames and bitmaps (BT.601, full range).
 */
public class Util {

    public static Bitmap byteToBitmap(byte[] nv21, int width, int height) {
        // Returns null for a null or short array or a non-positive size. The array needs width *
        // height luma bytes plus half as many chroma bytes.
        if (nv21 == null || width <= 0 || height <= 0 || nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            // One chroma row serves two luma rows, and one V/U pair serves two columns. For pixel
            // (3, 5) of a 640 x 480 frame, uvRow is 307200 + 2 * 640 = 308480 and the pair starts
            // at 308482, V first, then U.
            int uvRow = frameSize + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                int lum = nv21[y * width + x] & 0xFF;
                int uvIndex = uvRow + (x & ~1);
                int v = (nv21[uvIndex] & 0xFF) - 128;
                int u = (nv21[uvIndex + 1] & 0xFF) - 128;
                int r = clamp(lum + (int) (1.402f * v));
                int g = clamp(lum - (int) (0.344f * u + 0.714f * v));
                int b = clamp(lum + (int) (1.772f * u));
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap rotateBitmap(Bitmap bmp, float degrees) {
        if (bmp == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The filter flag smooths the rotated pixels, and the returned bitmap is sized to hold the
        // whole rotated image.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * NV21 of the bitmap: w * h luma bytes, then interleaved V/U for each 2 x 2 block.
     */
    public static byte[] getYUVByBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] argb = new int[width * height];
        bmp.getPixels(argb, 0, width, 0, 0, width, height);
        int frameSize = width * height;
        byte[] nv21 = new byte[frameSize * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                nv21[y * width + x] = (byte) clamp((int) (0.299f * r + 0.587f * g + 0.114f * b));
                // Chroma is taken only from the top-left pixel of each 2 x 2 block, not averaged,
                // so a colour change inside a block is lost from the chroma.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    // For even x and y this is frameSize + (y / 2) * width + x, placing V, then U,
                    // exactly where byteToBitmap reads them.
                    int uvIndex = frameSize + (y >> 1) * width + x;
                    nv21[uvIndex] = (byte) clamp((int) (0.5f * r - 0.419f * g - 0.081f * b) + 128);
                    nv21[uvIndex + 1] = (byte) clamp((int) (-0.169f * r - 0.331f * g + 0.5f * b) + 128);
                }
            }
        }
        return nv21;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
