/*
 * Checks the guide rectangle that FaceGuide computes on Robolectric's default screen in two cases:
 * with hardware keys, and without them, where a navigation bar shortens the rectangle.
 */
package com.dravelin.display;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dravelin.facedetectv1small.FaceDetect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class FaceGuideTest {

    /**
     * Asserts each edge in turn, so a failure shows which edge differs.
     */
    private static void assertRect(FaceDetect.FaceRect rect, int left, int top, int right, int bottom) {
        assertEquals(left, rect.left);
        assertEquals(top, rect.top);
        assertEquals(right, rect.right);
        assertEquals(bottom, rect.bottom);
    }

    /**
     * Putting the key setting back to true after every test gives each test the start it expects,
     * whatever order the tests run in.
     */
    @After
    public void tearDown() {
        // Robolectric keeps this setting from test to test
        ShadowViewConfiguration.setHasPermanentMenuKey(true);
    }

    @Test
    public void guideRectIsTheReferenceFrameOnAScreenWithKeys() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With keys there is no bar, and the box spans 51,85 to 424,493 in reference units.
        assertRect(new FaceGuide(activity).getGuideRect(), 51, 85, 424, 493);
    }

    @Test
    public void navigationBarRaisesTheGuideBottomInReferenceUnits() {
        // neither a menu nor a back key: a 48 px bar on the 320 px screen, 27 px scaled by
        // 480/320, raises the bottom by 40
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the bottom moves, from 493 to 453, a change of 40. Left, top and right stay as they
        // were.
        assertRect(new FaceGuide(activity).getGuideRect(), 51, 85, 424, 453);
    }
}
