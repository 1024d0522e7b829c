/*
 * Runs GarraDorActivity through App2Flow from its start to its result Bundle and checks what that
 * Bundle holds: check_pass, the OpenPGP-wrapped tagged JPEG under pic_result, and the failure
 * reason under mRezion. Some tests first pass the guide and then hold fixed faces; others change
 * the activity's fields or ValueUtils settings before the guide ends. Device.release runs after
 * every test, so one test's device state does not reach the next.
 */
package com.garrador;

import static com.dravelin.a.detect.TestFrames.SKIN;
import static com.dravelin.a.detect.TestFrames.face;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.dravelin.FaceSDK.FaceQualityScoreCompare;
import com.dravelin.FaceSDK.SortedPicturePool;
import com.dravelin.prefs.SharedPrefs;
import com.garrador.data.ValueUtils;
import com.garrador.utils.FileUtils;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.Random;

/**
 * App 2's whole flow with the shipped settings (actions gaze, shake and nod in random order,
 * voice prompts on): guide, actions, result bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class App2FlowTest {

    @After
    public void restore() throws InterruptedException {
        Device.release();
    }

    @Test
    public void faceDoingEveryPromptedActionPassesWithTheWrappedPicture() throws Exception {
        App2Flow flow = new App2Flow();

        Bundle result = flow.act();

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(flow.activity).getResultCode());
        assertTrue(result.getBoolean("check_pass"));
        // pic_result holds one OpenPGP literal data packet. PgpUtil.buildPGPFromStream names the
        // packet by its type argument, here JPG, and its content is the JPEG itself.
        PGPLiteralData literal = (PGPLiteralData) new PGPObjectFactory(
                result.getByteArray("pic_result"), new BcKeyFingerprintCalculator()).nextObject();
        assertEquals("JPG", literal.getFileName());
        byte[] jpeg = FileUtils.inputstream2Byte(literal.getInputStream());
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        // Its first tag is the nod picture, itself tagged 2.
        byte[] nodTag = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xEF, 0, 3, 2};
        // Traced through PgpUtil.encPhotoInfo and ProcessPicUtil: bytes 0 and 1 are the front
        // picture's SOI, bytes 2 to 5 the marker and length of the first APP15 segment, so that
        // segment's data starts at 6. The nod tag was inserted last, right after SOI, so it comes
        // before the shake tag. Its data is the nod picture, which starts with its own SOI, then
        // FF EF, then length 3 (one info byte plus the two length bytes), then code 2.
        assertArrayEquals(nodTag, Arrays.copyOfRange(jpeg, 6, 13));
    }

    @Test
    public void frontPictureTooLargeToSendFallsToTheNextOne() throws Exception {
        App2Flow flow = new App2Flow().guide();
        // A front frame ranked first whose picture, tagged and wrapped, is 100 KB or more: grey,
        // its top 500 rows noise.
        SharedPrefs best = new SharedPrefs();
        // Float.MAX_VALUE in angleX ranks this picture above any frame the flow adds, since the
        // sorted pool ranks higher angleX first.
        best.angleX = Float.MAX_VALUE;
        // One NV21 frame of 480 x 640: 307200 luma bytes, then 153600 chroma bytes. A value of 128
        // everywhere gives flat grey.
        byte[] noise = new byte[480 * 640 * 3 / 2];
        Arrays.fill(noise, (byte) 128);
        // A fixed seed keeps the noise, and so the size of the resulting JPEG, the same on every
        // run.
        Random random = new Random(1);
        // 480 * 500 bytes are the first 500 rows of the 480-wide luma plane. Random noise
        // compresses poorly, which is what pushes the tagged picture past 100 KB.
        for (int i = 0; i < 480 * 500; i++) {
            noise[i] = (byte) random.nextInt(256);
        }
        ((SortedPicturePool) flow.field("frontPool"))
                .updatePicturePool(new FaceQualityScoreCompare(best), noise);

        assertTrue(flow.act().getBoolean("check_pass"));
    }

    @Test
    public void passWithTheCheckOptionGivesThePicture() throws Exception {
        App2Flow flow = new App2Flow();
        new ValueUtils().setNeedCheck(true);

        Bundle result = flow.act();

        assertTrue(result.getBoolean("check_pass"));
        assertNotNull(result.getByteArray("pic_result"));
    }

    @Test
    public void noFaceAfterTheGuideFailsWithReason1() throws Exception {
        App2Flow flow = new App2Flow().guide();
        assertFailure(flow, "1", flow.hold());
    }

    @Test
    public void twoFacesAfterTheGuideFailWithReason2() throws Exception {
        App2Flow flow = new App2Flow().guide();
        assertFailure(flow, "2", flow.hold(face(120, 290, 50, 90, SKIN), face(360, 290, 50, 90, SKIN)));
    }

    @Test
    public void stillFaceWhileShakeIsAskedFailsWhenTheProgressRunsOut() throws Exception {
        App2Flow flow = new App2Flow();
        // onCreate read the shipped settings; the order and the window (3 ms a step) are set
        // before the guide ends.
        flow.set("positions", new int[] {1});
        ValueUtils.setSingleActionDectTime(3);

        // Only action 1, the shake, is asked, with 3 ms for each step. A still face can't complete
        // it before the progress runs out, so the screen fails with reason 5.
        assertFailure(flow, "5", flow.guide().hold(App2Flow.STILL));
    }

    /**
     * A failure still ends with RESULT_OK; the outcome is carried in the Bundle. check_pass is
     * read with a default of true, so a missing key fails the assertion rather than passing it.
     */
    private static void assertFailure(App2Flow flow, String reason, Bundle result) {
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(flow.activity).getResultCode());
        assertFalse(result.getBoolean("check_pass", true));
        assertEquals(reason, result.getString("mRezion"));
    }
}
