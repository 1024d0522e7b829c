/*
 * Exercises UvcInputAPI's frame tools. pictureToVideo is fed a folder of numbered JPEGs, and its
 * output is probed with the external ffprobe tool. The NV21 turn-and-mirror and the flip are
 * checked by following one marked luma byte through both.
 */
package com.dravelin.matching;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.dravelin.a.detect.TestFrames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UvcInputAPITest {

    @Test
    public void pictureToVideoWritesAVideo() throws Exception {
        File folder = Files.createTempDirectory("frames").toFile();
        for (int i = 1; i <= 5; i++) {
            // The files are named 0001.jpg to 0005.jpg, and the face moves 10 px to the right in
            // each one.
            File jpeg = new File(folder, String.format("%04d.jpg", i));
            try (FileOutputStream out = new FileOutputStream(jpeg)) {
                TestFrames.picture(480, 640, TestFrames.face(200 + 10 * i, 320, 80, 100,
                        TestFrames.SKIN)).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        File video = new File(folder, "out.mp4");
        UvcInputAPI.pictureToVideo(folder.getPath(), folder.getPath(), video.getPath());
        // This needs ffprobe on the PATH. csv=p=0 prints codec, width and height joined by commas,
        // which is the string the assertion compares.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,width,height", "-of", "csv=p=0", video.getPath()).start();
        String streams = new String(probe.getInputStream().readAllBytes()).trim();
        // The output is read fully before waitFor, so the process cannot stall on a full output
        // pipe.
        assertEquals(0, probe.waitFor());
        // The video is 320 x 240 even though the pictures are 480 x 640.
        assertEquals("mpeg4,320,240", streams);
    }

    @Test
    public void cameraFrameIsTurnedMirroredAndFlipped() {
        // An NV21 buffer holds 640*480 luma bytes plus half that again for interleaved chroma,
        // 460800 bytes in all. Only one luma byte is non-zero.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        frame[20 * 640 + 10] = (byte) 200;
        // Turned clockwise and mirrored, the 640 x 480 frame's (x 10, y 20) is (x 20, y 10) of
        // the 480 x 640 frame; upside down it is (x 459, y 629).
        assertEquals(0, UvcInputAPI.UVCYuvSPMirror(640, 480, frame, 90, 1));
        assertEquals((byte) 200, frame[10 * 480 + 20]);
        // Upside down on 480 columns by 640 rows, the byte moves to x 479 - 20 = 459 and y 639 -
        // 10 = 629.
        assertEquals(0, UvcInputAPI.UVCYuvFlip(640, 480, frame));
        assertEquals((byte) 200, frame[629 * 480 + 459]);
    }
}
