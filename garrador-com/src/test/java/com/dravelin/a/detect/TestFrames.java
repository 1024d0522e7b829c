/*
 * Builds synthetic test pictures and camera frames. picture paints the ellipses made by face over
 * a solid background into an ARGB pixel array. frame turns a 480 x 640 picture into NV21 bytes
 * through Util.getYUVByBitmap. box fills a FaceDetect.FaceRect so tests can state expected face
 * boxes.
 */
package com.dravelin.a.detect;

import android.graphics.Bitmap;

import com.dravelin.facedetectv1small.FaceDetect;
import com.garrador.utils.Util;

import java.util.Arrays;

/**
 * Test pictures: a dark background with filled ellipses, the faces, drawn in the order given (so a
 * background-coloured ellipse drawn over a face makes a dark mouth or eyes).
 */
public final class TestFrames {
    public static final int SKIN = 0xFFF0C8AA;
    public static final int DARK_SKIN = 0xFF5A3C2D;
    public static final int BACKGROUND = 0xFF101010;

    private TestFrames() {
    }

    /** An ellipse: centre x and y, half width, half height, colour. */
    public static int[] face(int x, int y, int halfWidth, int halfHeight, int argb) {
        // picture reads the indices in this order: 0 is x, 1 is y, 2 is half width, 3 is half
        // height, 4 is colour.
        return new int[] {x, y, halfWidth, halfHeight, argb};
    }

    /** A face box: left, top, right, bottom. */
    public static FaceDetect.FaceRect box(int left, int top, int right, int bottom) {
        FaceDetect.FaceRect box = new FaceDetect.FaceRect();
        box.left = left;
        box.top = top;
        box.right = right;
        box.bottom = bottom;
        return box;
    }

    public static Bitmap picture(int width, int height, int[]... faces) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, BACKGROUND);
        for (int[] f : faces) {
            // Rows and columns are clamped to the picture, so an ellipse that reaches past an edge
            // is cut off, not wrapped. A half size of 0 makes dx or dy NaN or infinite, so nothing
            // is drawn.
            for (int y = Math.max(0, f[1] - f[3]); y <= Math.min(height - 1, f[1] + f[3]); y++) {
                for (int x = Math.max(0, f[0] - f[2]); x <= Math.min(width - 1, f[0] + f[2]); x++) {
                    // Offsets are scaled so that a pixel is inside when dx² + dy² ≤ 1. For
                    // example, with centre x 200 and half width 80, x 280 gives dx 1, which lies
                    // on the edge and is drawn.
                    double dx = (x - f[0]) / (double) f[2], dy = (y - f[1]) / (double) f[3];
                    if (dx * dx + dy * dy <= 1) {
                        // Later ellipses overwrite earlier ones, which is how a BACKGROUND ellipse
                        // cuts a mouth or eyes into a face.
                        pixels[y * width + x] = f[4];
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The 480 x 640 NV21 frame that GarraDorHelper works on. */
    public static byte[] frame(int[]... faces) {
        return Util.getYUVByBitmap(picture(480, 640, faces));
    }
}
