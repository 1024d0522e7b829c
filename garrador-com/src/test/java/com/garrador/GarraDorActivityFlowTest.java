/*
 * Runs the whole check flow of GarraDorActivity on synthetic camera frames. open starts the
 * activity behind the serial check with a given action string, with sound and shuffling turned
 * off. A Scene builds each frame from the frame index and the action being asked. run feeds frames
 * until the result reason stops being -1000. The tests then read the result bundle: the pass flag,
 * the reason code, and the picture wrapped as an OpenPGP literal packet.
 */
package com.garrador;

import static com.dravelin.a.detect.TestFrames.SKIN;
import static com.dravelin.a.detect.TestFrames.face;
import static com.dravelin.a.detect.TestFrames.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dravelin.FaceSDK.SortedPicturePool;
import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;
import com.garrador.utils.Util;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Random;

/**
 * App 1's flow behind its serial check: the guide, the prompted actions and the result, fed with
 * camera frames. Sound is off, so the prompts complete after 0 to 2.5 s of the clock.
 */
@RunWith(RobolectricTestRunner.class)
public class GarraDorActivityFlowTest {
    /** The face the guide wants: centred in the detector's 480 x 640 frame, 162 x 215. */
    private static final int[] CENTRE = {240, 320, 80, 107};

    /**
     * Set by open or positions. tearDown passes it to BehindCheck.stop, which accepts null.
     */
    private ActivityController<GarraDorActivity> controller;
    private GarraDorActivity activity;

    /**
     * index counts delivered frames from 0, and action is action()'s value, which is -1 during the
     * guide.
     */
    private interface Scene {
        byte[] frame(int index, int action);
    }

    @After
    public void tearDown() throws Exception {
        BehindCheck.stop(controller);
    }

    /** Behind the check with the caller's actions, in their order, and the camera open. */
    private void open(String actions, Runnable tune) throws Exception {
        Bundle settings = new Bundle();
        // The count equals the string length, so every listed action is asked, in order, because
        // shuffling is off.
        settings.putString("selectActionsNum", String.valueOf(actions.length()));
        settings.putString("actions", actions);
        controller = BehindCheck.start(settings, () -> {
            // This runs inside start after the settings are applied, so it overrides them. The
            // caller's tune runs last and can override again.
            ValueUtils.setOpenSound(false);
            new ValueUtils().setRandomable(false);
            if (tune != null) {
                tune.run();
            }
        });
        activity = controller.get();
        // Once the surface callbacks run, the app can open its camera. Before that, deliver drops
        // frames.
        Device.openSurface(activity);
    }

    /**
     * A 640 x 480 camera frame whose faces, given as {x, y, half width, half height} in the
     * detector's frame, land there: the app turns the camera frame by 90 degrees, scales it by 4/3,
     * keeps 480 rows from row 186 and transposes it, so camera (X, Y) is detector
     * (4X/3 - 186, 4(479 - Y)/3).
     */
    private static byte[] camera(int[]... faces) {
        int[][] drawn = new int[faces.length][];
        for (int i = 0; i < faces.length; i++) {
            int[] f = faces[i];
            // Worked for CENTRE: x is (240 + 186) * 3/4 = 319, y is 479 - 320 * 3/4 = 239, and the
            // half sizes are 60 and 80. Integer division rounds down, so positions can be off by a
            // pixel.
            drawn[i] = face((f[0] + 186) * 3 / 4, 479 - f[1] * 3 / 4, f[2] * 3 / 4, f[3] * 3 / 4,
                    SKIN);
        }
        return Util.getYUVByBitmap(picture(640, 480, drawn));
    }

    /** The action being asked, or -1 during the guide. */
    private int action() throws ReflectiveOperationException {
        // Reads private state on every frame, so a scene can react to the step the flow is in.
        return (Boolean) BehindCheck.get(activity, "isGuidePassed")
                ? (Integer) BehindCheck.get(activity, "currentAction") : -1;
    }

    /** Feeds the scene's frames until the flow sets its own result; returns that result. */
    private Bundle run(Scene scene, int maxFrames) throws Exception {
        for (int i = 0; i < maxFrames; i++) {
            Device.deliver(scene.frame(i, action()));
            Bundle result = Device.result(activity);
            // A result must already be set. The reason -1000 counts as still running, and any
            // other reason ends the loop.
            if (!"-1000".equals(result.getString("mRezion"))) {
                return result;
            }
        }
        throw new AssertionError("no result after " + maxFrames + " frames");
    }

    /** The start of a JPEG tagged with one action code. */
    private static byte[] tagged(int code) {
        // SOI, then an APP15 marker whose length of 3 covers its two length bytes and the one code
        // byte.
        return new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xEF, 0, 3, (byte) code};
    }

    /** The centred face, shaking while the shake is asked. */
    private static byte[] shaking(int i, int action) {
        if (action != 1) {
            return camera(CENTRE);
        }
        // Shaking, the face turns away from the camera and narrows.
        int dx = new int[] {0, 20, 40, 20, 0, -20, -40, -20}[i % 8];
        // At dx 40 the half width drops from 80 to 70.
        return camera(new int[] {240 + dx, 320, 80 - Math.abs(dx) / 4, 107});
    }

    @Test
    public void guideThenShakeAndGazePassWithTheWrappedPicture() throws Exception {
        // Asks shake (1) first, then gaze (0).
        open("10", null);

        Bundle result = run(GarraDorActivityFlowTest::shaking, 250);

        assertTrue(result.getBoolean("check_pass"));
        byte[] wrapped = result.getByteArray("pic_result");
        PGPLiteralData literal = (PGPLiteralData) new PGPObjectFactory(wrapped,
                new BcKeyFingerprintCalculator()).nextObject();
        // The packet's file-name field names the format, and its data is the JPEG.
        assertEquals("JPG", literal.getFileName());
        byte[] jpeg = FileUtils.inputstream2Byte(literal.getInputStream());
        // The front picture's first APP15 segment holds the gaze picture tagged 0, the next one
        // the shake picture tagged 1.
        int next = 4 + (((jpeg[4] & 0xFF) << 8) | (jpeg[5] & 0xFF));
        // Each APP15 payload starts 4 bytes after its marker and is itself a JPEG whose first
        // segment carries the tag.
        assertArrayEquals(tagged(0), Arrays.copyOfRange(jpeg, 6, 13));
        assertArrayEquals(tagged(1), Arrays.copyOfRange(jpeg, next + 4, next + 11));
        Bitmap front = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The front picture keeps the detector's frame size of 480 x 640.
        assertEquals(480, front.getWidth());
        assertEquals(640, front.getHeight());
    }

    /**
     * The frame with the same grain each time, up to 28 over or under each luma: its front picture
     * comes to 95 KB, and to over 100 KB with the two action pictures embedded.
     */
    private static byte[] grainy(byte[] frame) {
        Random random = new Random(1);
        // Only the 640*480 luma bytes change, and the chroma stays as drawn. nextInt(57) - 28
        // spans -28 to 28, and the result is clamped to 0 to 255. The frame is changed in place.
        for (int p = 0; p < 640 * 480; p++) {
            int luma = (frame[p] & 0xFF) + random.nextInt(57) - 28;
            frame[p] = (byte) Math.max(0, Math.min(255, luma));
        }
        return frame;
    }

    @Test
    public void passWithTheCheckOptionGivesThePicture() throws Exception {
        // The same pass as the first test, with the check option set before initForCreate.
        open("10", () -> new ValueUtils().setNeedCheck(true));
        Bundle result = run(GarraDorActivityFlowTest::shaking, 250);
        assertTrue(result.getBoolean("check_pass"));
        assertNotNull(result.getByteArray("pic_result"));
    }

    @Test
    public void frontPictureTooBigWithItsActionPicturesGivesWayToTheNext() throws Exception {
        open("10", null);
        // This pool collects front pictures during the guide. The grainy frame waits until it is
        // non-empty.
        SortedPicturePool front = (SortedPicturePool) BehindCheck.get(activity, "frontPool");
        boolean[] grainSent = {false};

        Bundle result = run((i, action) -> {
            // Outside the guide, or after the one grainy frame, the usual shaking scene is used.
            if (action != -1 || grainSent[0] || front.getPictruePool().isEmpty()) {
                return shaking(i, action);
            }
            // One grainy guide frame, once the guide's frames are pooled: the sharpest front
            // picture, so it is tried first.
            grainSent[0] = true;
            return grainy(camera(CENTRE));
        }, 250);

        assertTrue(result.getBoolean("check_pass"));
        // A result under 100 KB means the grainy front picture, which goes over that size with its
        // action pictures, was not the one returned.
        assertTrue(result.getByteArray("pic_result").length < 100 * 1024);
    }

    @Test
    public void faceLostAfterTheGuideFailsWith1002() throws Exception {
        open("1", null);
        // camera() with no faces gives a plain background frame.
        Bundle result = run((i, action) -> action == -1 ? camera(CENTRE) : camera(), 150);
        assertFalse(result.getBoolean("check_pass", true));
        assertEquals("-1002", result.getString("mRezion"));
    }

    @Test
    public void secondFaceAfterTheGuideFailsWith1003() throws Exception {
        open("1", null);
        Bundle result = run((i, action) -> action == -1 ? camera(CENTRE)
                : camera(new int[] {120, 320, 55, 90}, new int[] {360, 320, 55, 90}), 150);
        assertEquals("-1003", result.getString("mRezion"));
    }

    @Test
    public void stillFaceWhileAskedToShakeRunsOutWith1006() throws Exception {
        // 2 ms per progress step: the action's time runs out after about two seconds.
        open("1", () -> ValueUtils.setSingleActionDectTime(2));
        // The face never moves, so no shake is ever seen.
        Bundle result = run((i, action) -> camera(CENTRE), 150);
        assertEquals("-1006", result.getString("mRezion"));
    }

    @Test
    public void backPressDuringTheGuideFailsWithoutAReason() throws Exception {
        open("1", null);
        for (int i = 0; i < 10; i++) {
            Device.deliver(camera(CENTRE));
        }
        // Back is pressed after ten guide frames, before any action is asked.
        activity.onBackPressed();

        Bundle result = Device.result(activity);
        assertFalse(result.getBoolean("check_pass", true));
        // A back press gives a result with no reason key, unlike the numbered failures.
        assertFalse(result.containsKey("mRezion"));
    }

    /** The activity's positions after initForCreate, sorted. */
    private int[] positions(Bundle settings) throws Exception {
        controller = BehindCheck.start(settings, null);
        // Copied before stop ends the activity.
        int[] positions = ((int[]) BehindCheck.get(controller.get(), "positions")).clone();
        BehindCheck.stop(controller);
        // Cleared so tearDown does not stop an activity that is already stopped.
        controller = null;
        // Sorted because the order depends on the settings and may be shuffled.
        Arrays.sort(positions);
        return positions;
    }

    @Test
    public void callerBundleAndSettingsFileChooseTheActions() throws Exception {
        // The caller's actions; its count defaults to 3, more than there are: all are kept.
        Bundle callerActions = new Bundle();
        callerActions.putString("actions", "97");
        // Each digit becomes one position: 9 and 7, sorted to 7 and 9.
        assertArrayEquals(new int[] {7, 9}, positions(callerActions));

        // The settings file's actions "012", shuffled, cut to the caller's count.
        Bundle callerCount = new Bundle();
        callerCount.putString("selectActionsNum", "2");
        int[] two = positions(callerCount);
        assertEquals(2, two.length);
        // Two distinct positions taken from 0 to 2, as the sorted order shows.
        assertTrue(two[0] >= 0 && two[0] < two[1] && two[1] <= 2);
    }
}
