/*
 * Drives GarraDorActivity under Robolectric one drawn camera frame at a time. The constructor
 * builds and starts the activity. guide, act and hold then keep delivering frames until a private
 * field of the activity, or its finishing state, says to stop, and the result comes back as the
 * Bundle that Device reports. Each loop reads the activity's state again before drawing the next
 * frame, so the face shown follows whatever the screen is asking for at that moment. guide returns
 * this, so a test can chain new App2Flow().guide().hold(...).
 */
package com.garrador;

import static com.dravelin.a.detect.TestFrames.SKIN;
import static com.dravelin.a.detect.TestFrames.face;

import android.content.Intent;
import android.os.Bundle;

import com.dravelin.a.detect.TestFrames;
import com.garrador.utils.Util;

import org.robolectric.Robolectric;

/**
 * App 2's check screen started by an Intent under Robolectric and fed with drawn camera frames.
 * Faces are given in the detector's 480 x 640 frame; the app turns each 640 x 480 camera frame
 * into it, a transpose, so they are drawn transposed.
 */
final class App2Flow {
    /** A face inside the guide. */
    static final int[] STILL = face(240, 290, 80, 100, SKIN);
    /** 40 s of frames: more than any flow takes. */
    private static final int FRAMES = 600;

    final GarraDorActivity activity;

    App2Flow() {
        Device.prepare();
        activity = Robolectric.buildActivity(GarraDorActivity.class, new Intent()).setup().get();
        Device.openSurface(activity);
    }

    /** Shows the still face until the guide has passed. */
    App2Flow guide() throws Exception {
        // The 600-frame cap, 15 frames a second for 40 s, ends the loop if the guide never passes.
        // isGuidePassed is read by reflection before every frame, so no frame is shown after it
        // turns true.
        for (int i = 0; i < FRAMES && !(Boolean) field("isGuidePassed"); i++) {
            show(STILL);
        }
        return this;
    }

    /** Shows the face doing each action the screen asks for until the screen finishes. */
    Bundle act() throws Exception {
        for (int i = 0; i < FRAMES && !activity.isFinishing(); i++) {
            // currentAction is read again each frame, so once the activity moves to its next
            // action, the very next frame acts that one out.
            int action = (Integer) field("currentAction");
            // Shake: aside and narrower; nod: lower and shorter (the width or height must change
            // too, or the 3-D check fails); gaze and between actions: still.
            show(action == 1 ? face(280, 290, 64, 100, SKIN)
                    : action == 2 ? face(240, 330, 80, 80, SKIN) : STILL);
        }
        return result();
    }

    /** Shows these faces until the screen finishes. */
    Bundle hold(int[]... faces) throws InterruptedException {
        for (int i = 0; i < FRAMES && !activity.isFinishing(); i++) {
            show(faces);
        }
        return result();
    }

    /**
     * Faces are given in the 480 x 640 detector frame and drawn transposed. Each face array's
     * first two values swap, as do the next two, so (240, 290, 80, 100) is drawn at (290, 240,
     * 100, 80) in the 640 x 480 picture, which is then turned into NV21 and delivered as one
     * camera frame.
     */
    private void show(int[]... faces) throws InterruptedException {
        int[][] turned = new int[faces.length][];
        for (int i = 0; i < faces.length; i++) {
            int[] f = faces[i];
            turned[i] = face(f[1], f[0], f[3], f[2], f[4]);
        }
        Device.deliver(Util.getYUVByBitmap(TestFrames.picture(640, 480, turned)));
    }

    /**
     * Reads a private field of the activity by name; the tests use it for isGuidePassed,
     * currentAction and frontPool.
     */
    Object field(String name) throws ReflectiveOperationException {
        return BehindCheck.get(activity, name);
    }

    void set(String name, Object value) throws ReflectiveOperationException {
        BehindCheck.set(activity, name, value);
    }

    private Bundle result() {
        return Device.result(activity);
    }
}
