/*
 * Checks FaceGarraDor's entry points in their call order. Processing before initialization answers
 * 18. Initialization answers 0, even when repeated, and processing after it answers 0. With the
 * library flag cleared, initialization answers 8 and leaves the engine uninitialized. A drawn face
 * is also round-tripped through RGBtoYUV and Util.byteToBitmap.
 */
package com.dravelin.FaceSDK;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.dravelin.a.detect.TestFrames;
import com.garrador.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class FaceGarraDorTest {

    @Test
    public void processingWaitsForInit() {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Uninitializing first puts the engine in a known state, whatever an earlier test left.
        assertEquals(0, FaceGarraDor.THIDUninitGarraDor());
        assertEquals(18, FaceGarraDor.THIDGarraDorProcess(frame, new int[34]));
        assertEquals(0, FaceGarraDor.InitGarraDor(640, 480));
        assertEquals(0, FaceGarraDor.InitGarraDor(640, 480));
        assertEquals(0, FaceGarraDor.THIDGarraDorProcess(frame, new int[] {1, 3, 0, 0, 0, 0, 0}));
    }

    @Test
    public void withoutTheLibraryInitAnswersEightAndTheEngineStaysUninitialized() throws Exception {
        Field loaded = FaceGarraDor.class.getDeclaredField("isSoLoaded");
        loaded.setAccessible(true);
        assertEquals(0, FaceGarraDor.THIDUninitGarraDor());
        // The static flag is cleared through reflection and restored in finally, so later tests
        // still see the library as loaded.
        loaded.setBoolean(null, false);
        try {
            assertEquals(8, FaceGarraDor.InitGarraDor(640, 480));
        } finally {
            loaded.setBoolean(null, true);
        }
        assertEquals(18, FaceGarraDor.THIDGarraDorProcess(new byte[640 * 480 * 3 / 2], new int[34]));
    }

    @Test
    public void rgbToYuvKeepsTheColours() {
        Bitmap picture = TestFrames.picture(480, 640,
                TestFrames.face(240, 320, 80, 100, TestFrames.SKIN));
        ByteBuffer pixels = ByteBuffer.allocate(480 * 640 * 4);
        picture.copyPixelsToBuffer(pixels);
        Bitmap back = Util.byteToBitmap(FaceGarraDor.RGBtoYUV(pixels.array(), 480, 640), 480, 640);
        int colour = back.getPixel(240, 320);
        // Shifts 0, 8 and 16 compare blue, green and red, each within 3; alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(TestFrames.SKIN >> shift & 0xFF, colour >> shift & 0xFF, 3);
        }
    }
}
