/*
 * Runs Rotate3dAnimation through Android's Animation timing with a recording Camera swapped in. It
 * then checks both the Camera calls made for one frame and the matrix the Transformation ends up
 * with.
 */
package com.dravelin.a.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Rotate3dAnimationTest {

    /**
     * Robolectric does not emulate android.graphics.Camera: this one records the turn asked of it,
     * and its matrix halves x, so that the move about the centre shows.
     */
    private static final class RecordingCamera extends Camera {
        /**
         * Calls are kept in the order made, so the test checks the sequence as well as the values.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void save() { calls.add("save"); }
        @Override public void restore() { calls.add("restore"); }
        @Override public void translate(float x, float y, float z) { calls.add("translate " + x + " " + y + " " + z); }
        @Override public void rotateY(float deg) { calls.add("rotateY " + deg); }
        @Override public void getMatrix(Matrix matrix) {
            calls.add("getMatrix");
            matrix.setScale(0.5f, 1f);
        }
    }

    @Test
    public void halfWayItTurnsAboutYAroundTheCentre() throws Exception {
        // as the check screen sets it up for its 140 dp action panels, and as a view runs it
        Rotate3dAnimation turn = new Rotate3dAnimation(0, 180f, 70f, 70f, 0, false);
        turn.setDuration(300);
        turn.setInterpolator(new AccelerateInterpolator());
        // The view is 140 x 140 in a 480 x 800 parent. The recording camera is swapped into the
        // private field after initialize and before the first frame is computed.
        turn.initialize(140, 140, 480, 800);
        RecordingCamera camera = new RecordingCamera();
        Field field = Rotate3dAnimation.class.getDeclaredField("camera");
        field.setAccessible(true);
        field.set(turn, camera);
        turn.setStartTime(1000);

        Transformation half = new Transformation();
        // 1150 is 150 ms into a 300 ms run, so half its time has passed. The accelerate curve
        // squares 0.5 to 0.25, and 0.25 * 180 is 45 degrees.
        turn.getTransformation(1150, half);
        // Half the time, accelerated, is a quarter of the turn: 45 degrees, at no depth.
        assertEquals(List.of("save", "translate 0.0 0.0 0.0", "rotateY 45.0", "getMatrix", "restore"),
                camera.calls);
        float[] points = {70, 70, 0, 0};
        // With x halved about the centre (70, 70), the corner (0, 0) maps to x = (0 - 70) * 0.5 +
        // 70 = 35, with y unchanged.
        half.getMatrix().mapPoints(points);
        // The centre stays; the corner goes half way to it.
        assertArrayEquals(new float[] {70, 70, 35, 0}, points, 0.001f);
    }
}
