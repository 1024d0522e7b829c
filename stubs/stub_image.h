/*
 * Stand-in for the maker's native libraries (libFaceGarraDor.so, libffmpeg.so): picture helpers
 * that both stand-ins share. Colours are BT.601 full range, as in com.garrador.utils.Util.
 * NV21: w * h luma bytes, then one V/U byte pair for each 2 x 2 block.
 * Pixel bytes: 4 a pixel in the order an ARGB_8888 Bitmap's copyPixelsToBuffer and
 * copyPixelsFromBuffer use on the host these libraries run on (Robolectric's native graphics
 * on Linux keeps Skia's little-endian N32 order: B, G, R, A; a device would use R, G, B, A);
 * PIXEL_R, PIXEL_G, PIXEL_B, PIXEL_A give the offsets.
 */
#ifndef STUB_IMAGE_H
#define STUB_IMAGE_H

#include <jni.h>

#define STUB_VERSION "GarraDor stand-in 1.0.0"
#define STUB_VERSION_NUMBER 10000L
#define STUB_DATE 20261215L

#define PIXEL_B 0
#define PIXEL_G 1
#define PIXEL_R 2
#define PIXEL_A 3

static inline int stub_clamp(int v) {
    return v < 0 ? 0 : (v > 255 ? 255 : v);
}

/* Luma of one R, G, B triple. */
static inline int stub_luma(int r, int g, int b) {
    return stub_clamp((int) (0.299f * r + 0.587f * g + 0.114f * b));
}

/* NV21 (w x h) to pixel bytes (alpha 255). */
static inline void stub_nv21_to_pixels(const unsigned char *yuv, unsigned char *px, int w,
                                       int h) {
    int frame = w * h;
    for (int y = 0; y < h; y++) {
        const unsigned char *vu = yuv + frame + (y >> 1) * w;
        for (int x = 0; x < w; x++) {
            int lum = yuv[y * w + x];
            int v = vu[x & ~1] - 128;
            int u = vu[(x & ~1) + 1] - 128;
            unsigned char *p = px + 4 * (y * w + x);
            p[PIXEL_R] = (unsigned char) stub_clamp(lum + (int) (1.402f * v));
            p[PIXEL_G] = (unsigned char) stub_clamp(lum - (int) (0.344f * u + 0.714f * v));
            p[PIXEL_B] = (unsigned char) stub_clamp(lum + (int) (1.772f * u));
            p[PIXEL_A] = 255;
        }
    }
}

/* Pixel bytes to NV21 (w x h); each block's V/U comes from its top-left pixel. */
static inline void stub_pixels_to_nv21(const unsigned char *px, unsigned char *yuv, int w, int h) {
    int frame = w * h;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            const unsigned char *p = px + 4 * (y * w + x);
            int r = p[PIXEL_R], g = p[PIXEL_G], b = p[PIXEL_B];
            yuv[y * w + x] = (unsigned char) stub_luma(r, g, b);
            if (((x | y) & 1) == 0) {
                unsigned char *vu = yuv + frame + (y >> 1) * w + x;
                vu[0] = (unsigned char) (stub_clamp((int) (0.5f * r - 0.419f * g - 0.081f * b)
                                                    + 128));
                vu[1] = (unsigned char) (stub_clamp((int) (-0.169f * r - 0.331f * g + 0.5f * b)
                                                    + 128));
            }
        }
    }
}

typedef void (*stub_conversion)(const unsigned char *from, unsigned char *to, int w, int h);

/* Runs convert on the bytes of two Java arrays, writing back only the second. */
static inline void stub_convert(JNIEnv *env, jbyteArray from, jbyteArray to, int w, int h,
                                stub_conversion convert) {
    jbyte *in = (*env)->GetByteArrayElements(env, from, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, to, NULL);
    convert((unsigned char *) in, (unsigned char *) out, w, h);
    (*env)->ReleaseByteArrayElements(env, from, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, to, out, 0);
}

/* True when the Java array exists and holds at least n elements. */
static inline int stub_holds(JNIEnv *env, jarray a, long n) {
    return a != NULL && (long) (*env)->GetArrayLength(env, a) >= n;
}

#endif
