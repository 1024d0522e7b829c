/*
 * Exercises GarraDorHelper with drawn frames from TestFrames. setUp starts a fresh engine that
 * asks for the shake, and hooks every listener to append its name to heard, so each test can
 * assert which events fired and how often. Frames pass through feed, which waits for the detector
 * to go idle so frames are processed in order. The quality tests call checkQuality directly and
 * synchronously. The remaining tests cover face cropping, face counting and the quality fill of a
 * grey picture at a given size.
 */
package com.dravelin.a.detect;

import static com.dravelin.a.detect.TestFrames.DARK_SKIN;
import static com.dravelin.a.detect.TestFrames.SKIN;
import static com.dravelin.a.detect.TestFrames.face;
import static com.dravelin.a.detect.TestFrames.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravelin.FaceSDK.FaceGarraDor;
import com.dravelin.facedetectv1small.FaceDetect;
import com.dravelin.prefs.SharedPrefs;
import com.garrador.Device;
import com.garrador.data.ValueUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GarraDorHelperTest {
    private static final int[] ONE_FACE = face(240, 320, 80, 100, SKIN);
    /**
     * Listener names in the order they fired. JUnit makes a new test instance per test method, so
     * each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws InterruptedException {
        // Detection threads of an earlier test must not reach the engine after the new init.
        Device.awaitDetector();
        // Whatever wrapper an earlier test left is released before init, so the new engine starts
        // without that state.
        GarraDorHelper.releaseWrapper(null);
        assertEquals(0, GarraDorHelper.init(RuntimeEnvironment.getApplication(),
                new int[] {FaceGarraDor.THID_METHOD_SHAKE}));
        // Valid-face counting restarts at zero, so the threshold test counts from its own first
        // frame.
        GarraDorHelper.resetValidCount();
        GarraDorHelper.setLivePassListener(() -> heard.add("pass"));
        GarraDorHelper.setNoFaceListener(() -> heard.add("noFace"));
        GarraDorHelper.setNotSingleFaceListener(() -> heard.add("notSingleFace"));
        GarraDorHelper.setBad3DListener(() -> heard.add("bad3D"));
        GarraDorHelper.setBadMovementListener(() -> heard.add("badMovement"));
        GarraDorHelper.setBadColorListener(() -> heard.add("badColor"));
        GarraDorHelper.setBadContinuityListener(() -> heard.add("badContinuity"));
        GarraDorHelper.setQualityValidListener(() -> heard.add("valid"));
        GarraDorHelper.setQualitySuccessListener(() -> heard.add("success"));
        GarraDorHelper.setQualityFailListener(() -> heard.add("fail"));
        GarraDorHelper.setUnderExposureListener(() -> heard.add("underExposure"));
    }

    /** Hands the frame over once the detector has taken up the last one, so none is dropped. */
    private static void feed(byte[] frame) throws InterruptedException {
        LiveDetector detector = GarraDorHelper.getFaceGarraDorWrapper();
        // Waits at most 2500 * 2 ms, which is 5 s, for processing to clear. If it never clears,
        // the frame is handed over anyway.
        for (int i = 0; detector.processing && i < 2500; i++) {
            Thread.sleep(2);
        }
        GarraDorHelper.processFrame(frame);
    }

    @Test
    public void headShakenSideToSidePassesOnce() throws InterruptedException {
        // The face turns away as it moves, so it narrows and the 3D check holds.
        for (int offset : new int[] {0, 15, 30, 45, 30, 15, 0, -15, -30, -15}) {
            // Offsets move the face up to 45 px each way, and the width shrinks by a third of the
            // offset, e.g. 80 - 15 = 65 at 45, so the face narrows as a turning head would.
            // Exactly one pass, and no other event, is expected.
            feed(frame(face(240 + offset, 320, 80 - Math.abs(offset) / 3, 100, SKIN)));
        }
        assertEquals(List.of("pass"), heard);
    }

    @Test
    public void noFaceAndManyFacesAreReportedPastTheirCounts() throws InterruptedException {
        // A count must go past its threshold, and results come two frames late.
        assertEquals(ValueUtils.getNoFaceNum() + 3, framesUntilHeard("noFace", frame()));
        assertEquals(ValueUtils.getMultiFaceNum() + 3, framesUntilHeard("notSingleFace",
                frame(face(120, 320, 90, 110, SKIN), face(360, 320, 90, 110, SKIN))));
    }

    /** After two single-face frames (which restart the counts), the frames until name is heard. */
    private int framesUntilHeard(String name, byte[] frame) throws InterruptedException {
        // The two single-face frames restart the counts whatever the last test frame was. -1 means
        // 40 frames were not enough.
        feed(frame(ONE_FACE));
        feed(frame(ONE_FACE));
        for (int n = 1; n <= 40; n++) {
            feed(frame);
            if (heard.contains(name)) {
                return n;
            }
        }
        return -1;
    }

    @Test
    public void flatPictureSlidSidewaysFailsThe3DCheck() throws InterruptedException {
        for (int i = 0; i < 12 && !heard.contains("bad3D"); i++) {
            // The face slides 12 px a frame at a fixed width, so it never narrows the way a
            // turning head does.
            feed(frame(face(200 + 12 * i, 320, 80, 100, SKIN)));
        }
        assertTrue(heard.contains("bad3D"));
    }

    @Test
    public void greyFaceCutAndCrossMoveAreReportedAsSuch() throws InterruptedException {
        // Shake is asked (setUp). A grey face has no colour.
        assertTrue(heardWithin("badColor", frame(face(240, 320, 80, 100, 0xFFC8C8C8))));
        // A cut: the frame's brightness jumps when a face fills most of it.
        assertTrue(heardWithin("badContinuity", frame(ONE_FACE), frame(face(240, 320, 200, 300, SKIN))));
        // Up and down while shake is asked.
        assertTrue(heardWithin("badMovement", frame(ONE_FACE), frame(face(240, 380, 80, 100, SKIN))));
    }

    /** Feeds the frames in turn, for a few rounds, until name is heard; whether it was. */
    private boolean heardWithin(String name, byte[]... frames) throws InterruptedException {
        // Feeds up to five rounds, since an event can come some frames late, and stops as soon as
        // the name is heard.
        for (int round = 0; round < 5 && !heard.contains(name); round++) {
            for (byte[] frame : frames) {
                feed(frame);
            }
        }
        return heard.contains(name);
    }

    private static FaceDetect.FaceRect guide() {
        return TestFrames.box(80, 120, 400, 520);
    }

    @Test
    public void brightFaceInTheGuideSucceedsAfterTheThreshold() {
        byte[] frame = frame(ONE_FACE);
        // Every call before the last counts one valid face without success. Only the needed-th
        // call reaches the threshold, fires success, and returns a quality whose angleY, the field
        // fillQuality sets to the box's mean luma, is above 80.
        int needed = ValueUtils.getThresholdFacesNum();
        for (int i = 1; i < needed; i++) {
            assertNotNull(GarraDorHelper.checkQuality(guide(), frame, true));
        }
        assertFalse(heard.contains("success"));
        assertTrue(GarraDorHelper.checkQuality(guide(), frame, true).angleY > 80);
        assertEquals(needed, Collections.frequency(heard, "valid"));
        assertEquals(1, Collections.frequency(heard, "success"));
    }

    @Test
    public void faceOutsideTheGuideFailsAndADarkFaceIsUnderExposed() {
        // The guide is compared with the face box mirrored: x 20..180 lies at 300..460.
        byte[] leftFace = frame(face(100, 320, 80, 100, SKIN));
        // The face at x 100 spans 20 to 180. Mirrored across the 480-wide frame it spans 300 to
        // 460 (480 - 180 and 480 - 20), which leaves the guide, so quality fails. An empty frame
        // fails the same way.
        assertNull(GarraDorHelper.checkQuality(guide(), leftFace, true));
        assertNull(GarraDorHelper.checkQuality(guide(), frame(), true));
        assertEquals(List.of("fail", "fail"), heard);
        heard.clear();
        byte[] darkFace = frame(face(240, 320, 80, 100, DARK_SKIN));
        // A dark face inside the guide still returns a quality, but under-exposure is reported
        // instead of fail.
        assertNotNull(GarraDorHelper.checkQuality(guide(), darkFace, true));
        assertEquals(List.of("underExposure"), heard);
    }

    @Test
    public void cropAndSaveFaceSavesTheEnlargedFaceBox() throws Exception {
        File file = File.createTempFile("face", ".jpg");
        file.deleteOnExit();
        // A picture with no face saves nothing and returns false.
        assertFalse(GarraDorHelper.cropAndSaveFace(TestFrames.picture(480, 640), file.getPath()));
        // The face box is 161 x 201: the crop is 1.2 times as wide and 1.5 times as high.
        Bitmap picture = TestFrames.picture(480, 640, ONE_FACE);
        assertTrue(GarraDorHelper.cropAndSaveFace(picture, file.getPath()));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        // The first two bytes, combined little-endian, must be FF D8, the JPEG start-of-image
        // marker.
        assertEquals(0xD8FF, (jpeg[0] & 0xFF) | (jpeg[1] & 0xFF) << 8);
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 161 and 201 are twice the half-sizes 80 and 100, plus one. Then 161 * 1.2 = 193.2 and
        // 201 * 1.5 = 301.5, each cut to whole pixels.
        assertEquals(193, saved.getWidth());
        assertEquals(301, saved.getHeight());
    }

    @Test
    public void detectBitmapCountsTheFaces() {
        // Two faces drawn side by side, apart from each other, must both be counted.
        assertEquals(2, GarraDorHelper.detectBitmap(TestFrames.picture(480, 640,
                face(120, 320, 90, 110, SKIN), face(360, 320, 90, 110, SKIN))));
    }

    @Test
    public void fillQualityReadsThePictureAtTheSizeItIsGiven() {
        // a 100 x 80 black picture with a 20 x 20 box of luma 200 at 10..30
        byte[] gray = new byte[100 * 80];
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                gray[y * 100 + x] = (byte) 200;
            }
        }
        SharedPrefs quality = new SharedPrefs();
        // The 20 x 20 box of value 200 is found only if rows are read 100 bytes apart, the width
        // given. The call returns 0, and angleY comes back as the box's mean luma, exactly 200.
        assertEquals(0, new FaceDetect().fillQuality(gray, new int[] {10, 10, 30, 30}, quality, 100, 80));
        assertEquals(200f, quality.angleY, 0f);
    }
}
