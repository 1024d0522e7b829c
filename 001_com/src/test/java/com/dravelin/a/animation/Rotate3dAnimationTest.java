package com.dravelin.a.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Rotate3dAnimationTest {

    @Test
    public void turnRunsFromStartToEndOverItsDuration() {
        // as the check screen sets it up for its 140 dp action panels, and as a view runs it
        Rotate3dAnimation turn = new Rotate3dAnimation(0, 180f, 70f, 70f, 0, false);
        turn.setDuration(300);
        turn.setInterpolator(new AccelerateInterpolator());
        List<String> events = new ArrayList<>();
        turn.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation a) { events.add("start"); }
            public void onAnimationRepeat(Animation a) { }
            public void onAnimationEnd(Animation a) { events.add("end"); }
        });
        turn.initialize(140, 140, 480, 800);
        turn.setStartTime(1000);

        Transformation half = new Transformation();
        assertTrue(turn.getTransformation(1150, half));
        assertEquals(List.of("start"), events);
        // The turn itself is android.graphics.Camera's work, which Robolectric does not emulate
        // in either graphics mode (its matrix stays the identity): what shows is the timing.
        turn.getTransformation(1300, new Transformation());
        assertEquals(List.of("start", "end"), events);
    }
}
