/*
 * Checks PgpUtil's two outputs. encPhotoInfo writes a JPEG with an info block carried in marker
 * segments right after SOI, and readInfo collects that block again. buildPGPFromStream wraps a
 * picture in an OpenPGP literal data packet, which Bouncy Castle's PGPObjectFactory reads back
 * with its file name and bytes.
 */
package com.garrador.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcKeyFingerprintCalculator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PgpUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a solid-colour picture encoded by FileUtils.bitmap2Bytes; FileUtilsTest makes its
     * pictures with it too.
     */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return FileUtils.bitmap2Bytes(bitmap);
    }

    /** The bytes of every APP15 segment between SOI and the picture's own segments. */
    private static byte[] readInfo(byte[] file) {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        // Index 2 skips the two SOI bytes.
        int i = 2;
        while ((file[i] & 0xFF) == 0xFF && (file[i + 1] & 0xFF) == PgpUtil.INFO_MARKER) {
            // The big-endian length counts its own two bytes but not the marker, so a length of
            // 258 carries 256 data bytes and the next segment starts 260 bytes on.
            int length = ((file[i + 2] & 0xFF) << 8) | (file[i + 3] & 0xFF);
            info.write(file, i + 4, length - 2);
            i += 2 + length;
        }
        return info.toByteArray();
    }

    @Test
    public void tagReadsBackFromThePictureItWrites() throws Exception {
        byte[] picture = jpeg(64, 48, Color.GREEN);
        // 70000 bytes exceed the 65533 that one segment's 16-bit length can carry, so the info
        // must be split across segments and read back in order.
        byte[] info = new byte[70000];
        for (int i = 0; i < info.length; i++) {
            // A repeating byte pattern makes any lost, doubled or reordered byte fail the array
            // comparison.
            info[i] = (byte) i;
        }
        String path = new File(folder.getRoot(), "tagged.jpg").getPath();

        PgpUtil.encPhotoInfo(new ByteArrayInputStream(picture), info, path);

        byte[] written = FileUtils.imageToByte(path);
        assertArrayEquals(info, readInfo(written));
        Bitmap decoded = BitmapFactory.decodeByteArray(written, 0, written.length);
        Bitmap original = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        assertEquals(original.getWidth(), decoded.getWidth());
        assertEquals(original.getPixel(10, 10), decoded.getPixel(10, 10));
    }

    @Test
    public void wrappedPacketHoldsThePicture() throws Exception {
        byte[] picture = jpeg(32, 32, Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        PgpUtil.buildPGPFromStream(new ByteArrayInputStream(picture), out, picture.length, "JPG");

        PGPLiteralData literal = (PGPLiteralData) new PGPObjectFactory(out.toByteArray(),
                new BcKeyFingerprintCalculator()).nextObject();
        assertEquals("JPG", literal.getFileName());
        assertArrayEquals(picture, FileUtils.inputstream2Byte(literal.getInputStream()));
    }
}
