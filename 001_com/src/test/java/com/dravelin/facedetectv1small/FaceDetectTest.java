package com.dravelin.facedetectv1small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectTest {

    @Test
    public void sdkVersionIsFilledIn() {
        long[] info = new long[2];
        assertEquals(0, FaceDetect.getSdkVersion(info));
        assertTrue(info[0] > 0);
        assertTrue(info[1] > 0);
    }
}
