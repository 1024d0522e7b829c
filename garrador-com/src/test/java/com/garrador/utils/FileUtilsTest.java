/*
 * Exercises FileUtils on real files in a temporary folder: watermarking, size-capped JPEG saving,
 * cropping around a face box, Base64 export, plain file operations and the priority store of saved
 * frames. Pictures come from PgpUtilTest.jpeg and TestFrames, and redPixels counts strongly red
 * pixels to tell where text or a drawn face landed. The frame store keeps a static index and cache
 * files, so its test resets the index before and after and deletes the cache.
 */
package com.garrador.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.dravelin.a.detect.TestFrames;
import com.dravelin.facedetectv1small.FaceDetect;
import com.garrador.data.ValueUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    /**
     * Scans the half-open rectangle [left, right) x [top, bottom) and counts pixels with red above
     * 160 and both green and blue below 100.
     */
    private static int redPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int c = bitmap.getPixel(x, y);
                if (Color.red(c) > 160 && Color.green(c) < 100 && Color.blue(c) < 100) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void addWatermarkDrawsTheTitleInTheAskedCorner() {
        String src = path("src.jpg");
        FileUtils.saveImageByByteAndPath(PgpUtilTest.jpeg(480, 640, Color.GRAY), src);

        // Corner index 2 is expected to put the red title in the bottom-right strip: more than 50
        // red pixels at x 240 to 480, y 560 to 640, and none in the other three corner strips.
        FileUtils.addWatermark(src, null, "内部专用", new int[]{2});

        Bitmap marked = FileUtils.getBitmapByPath(src);
        // The watermarked picture overwrites src and keeps its 480-pixel width.
        assertEquals(480, marked.getWidth());
        assertTrue(redPixels(marked, 240, 560, 480, 640) > 50);
        assertEquals(0, redPixels(marked, 0, 0, 240, 80));
        assertEquals(0, redPixels(marked, 240, 0, 480, 80));
        assertEquals(0, redPixels(marked, 0, 560, 240, 640));
    }

    @Test
    public void savePicBySizeAndPathKeepsTheJpegUnderItsCap() {
        // Opaque random noise from a fixed seed compresses poorly and the same way on every run,
        // so the cap is tried on a hard picture.
        int[] noise = new int[320 * 240];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        Bitmap bitmap = Bitmap.createBitmap(noise, 320, 240, Bitmap.Config.ARGB_8888);
        String target = path("small.jpg");

        FileUtils.savePicBySizeAndPath(bitmap, 20, target);

        byte[] saved = FileUtils.imageToByte(target);
        // Integer division compares whole kilobytes, so a file of up to 21503 bytes still passes;
        // FF D8 below is the JPEG start-of-image marker.
        assertTrue(saved.length / 1024 <= 20);
        assertEquals(0xFF, saved[0] & 0xFF);
        assertEquals(0xD8, saved[1] & 0xFF);
    }

    @Test
    public void getCutImageClampsTheEnlargedFaceBoxToTheFrame() {
        String src = path("frame.jpg");
        FileUtils.saveImageByByteAndPath(PgpUtilTest.jpeg(480, 640, Color.WHITE), src);
        FaceDetect.FaceRect nearCorner = TestFrames.box(400, 10, 470, 110);

        Bitmap cut = FileUtils.getCutImage(src, nearCorner);

        // 1.5 x 70 = 105 wide, 2 x 100 = 200 high, moved inside the right and top edges.
        assertEquals(105, cut.getWidth());
        assertEquals(200, cut.getHeight());
        // getCutImage deletes its source file, so the picture is saved again before the second
        // cut.
        assertFalse(new File(src).exists());
        assertNull(FileUtils.getCutImage(null, nearCorner));

        // a box that grows to the whole frame gives the whole picture, still usable
        FileUtils.saveImageByByteAndPath(PgpUtilTest.jpeg(480, 640, Color.WHITE), src);
        // A 320 x 320 box grows to 480 x 640, the whole frame, and the result must still be a live
        // bitmap with the frame's colour.
        Bitmap whole = FileUtils.getCutImage(src, TestFrames.box(80, 160, 400, 480));
        assertFalse(whole.isRecycled());
        assertEquals(Color.WHITE, whole.getPixel(240, 320));
        assertNull(FileUtils.getBitmapByPathAndScale(path("missing.jpg"), 2));
    }

    @Test
    public void encodeBase64FileWritesAndReturnsTheText() {
        String src = path("data.bin");
        byte[] data = {1, 2, 3, 4, 5, (byte) 0xFF};
        FileUtils.saveImageByByteAndPath(data, src);

        String text = FileUtils.encodeBase64File(src, path("data.txt"));

        assertArrayEquals(data, Base64.decode(text, Base64.DEFAULT));
        assertEquals(text, new String(FileUtils.imageToByte(path("data.txt"))));
        // A missing input gives null instead of text.
        assertNull(FileUtils.encodeBase64File(path("missing.bin"), path("out.txt")));
    }

    @Test
    public void fileHelpersCreateCopyRenameAndDelete() {
        String dir = path("a/b");
        // With false the directory is only checked; with true the nested a/b is created.
        assertFalse(FileUtils.dirIsExists(dir, false));
        assertTrue(FileUtils.dirIsExists(dir, true));
        File created = FileUtils.inputStream2File(dir, "one.txt",
                new ByteArrayInputStream("hello".getBytes()));
        assertTrue(FileUtils.isFileExist(created.getPath()));

        FileUtils.copyFile(created.getPath(), dir + "/two.txt");
        assertEquals("hello", new String(FileUtils.imageToByte(dir + "/two.txt")));
        FileUtils.renameTo(dir, "two.txt", dir, "three.txt");
        assertFalse(FileUtils.isFileExist(dir + "/two.txt"));
        assertEquals("hello", new String(FileUtils.imageToByte(dir + "/three.txt")));
        assertEquals(0, FileUtils.createFile(dir, "four.txt").length());

        FileUtils.deleteFile(dir, "one.txt");
        assertFalse(FileUtils.isFileExist(created.getPath()));
        // A null file name deletes the whole directory, with three.txt and four.txt still in it.
        FileUtils.deleteFile(dir, null);
        assertFalse(FileUtils.isFileExist(dir));
    }

    @Test
    public void savedFramesArePickedByPriorityAndMouthAngle() {
        FileUtils.init(RuntimeEnvironment.getApplication());
        // The save index is static state, so it starts at 0 here and is set back to 0 at the end.
        FileUtils.setmSaveBitmapIndex(0);
        int slots = ValueUtils.getSavePicMax();
        // This saves slots + 1 frames, each with a skin-coloured face covering pixel (60 + 60*i,
        // 320) and priority 10*i, so the last frame finds no free slot.
        for (int i = 0; i <= slots; i++) {
            FileUtils.savePicByPriority(TestFrames.frame(
                    TestFrames.face(60 + 60 * i, 320, 25, 40, TestFrames.SKIN)), 10 * i);
        }

        // The first frames fill the slots in order; all keep the top priority, so a later frame
        // replaces none of them.
        assertEquals(slots, FileUtils.getmSaveBitmapIndex());
        for (int i = 0; i < slots; i++) {
            Bitmap saved = FileUtils.getBitmapByPath(FileUtils.getCachePath() + "/" + i + ".jpg");
            assertTrue(Color.red(saved.getPixel(60 + 60 * i, 320)) > 160);
            // Each saved slot holds its own face and not the extra frame's, which proves that the
            // last frame replaced none of them.
            assertTrue(Color.red(saved.getPixel(60 + 60 * slots, 320)) < 60);
        }
        // Up to ten frames all keep their place.
        FileUtils.selectPicByMouthAngle();
        assertEquals(slots, FileUtils.getmSaveBitmapIndex());

        FileUtils.deleteFile(FileUtils.getCachePath(), null);
        FileUtils.setmSaveBitmapIndex(0);
    }
}
