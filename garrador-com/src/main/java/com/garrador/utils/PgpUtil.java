/*
 * Writes pictures with extra data embedded as APP15 segments, and packs bytes into OpenPGP literal
 * packets. encPhotoInfo copies a JPEG to a file, inserting the info right after its first two
 * bytes. buildPGPFromStream streams bytes through Bouncy Castle's literal data generator.
 */
package com.garrador.utils;

import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Tags result pictures with extra data, and wraps them in OpenPGP packets.
 */
public class PgpUtil {
    /** APP15 segments right after SOI carry the info, so the picture still decodes as before. */
    public static final int INFO_MARKER = 0xEF;
    /**
     * A segment's length field counts its own two bytes and can't exceed 0xFFFF, which leaves
     * 65533 bytes of data per segment.
     */
    private static final int MAX_SEGMENT_DATA = 0xFFFF - 2;

    public static void encPhotoInfo(InputStream jpeg, byte[] info, String path) throws IOException {
        byte[] picture = FileUtils.inputstream2Byte(jpeg);
        if (picture == null || picture.length < 2) {
            throw new IOException("no picture");
        }
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(picture, 0, 2);
            // The info is split over as many segments as it needs: 100000 bytes give one segment
            // of 65533 bytes (length 65535) and one of 34467 bytes (length 34469). The offset == 0
            // test makes empty info still write one segment, of length 2.
            for (int offset = 0; offset < info.length || offset == 0; offset += MAX_SEGMENT_DATA) {
                int length = Math.min(MAX_SEGMENT_DATA, info.length - offset);
                out.write(new byte[]{(byte) 0xFF, (byte) INFO_MARKER,
                        (byte) ((length + 2) >> 8), (byte) (length + 2)});
                out.write(info, offset, length);
            }
            out.write(picture, 2, picture.length - 2);
        } finally {
            out.close();
        }
    }

    /**
     * Writes one OpenPGP literal data packet, named by type, holding length bytes of in.
     */
    public static void buildPGPFromStream(InputStream in, OutputStream out, int length, String type) {
        try {
            PGPLiteralDataGenerator generator = new PGPLiteralDataGenerator();
            OutputStream literal = generator.open(out, PGPLiteralData.BINARY, type, length, new Date());
            byte[] buf = new byte[8192];
            int left = length;
            int len;
            // Reads at most length bytes, in chunks of up to 8192, and stops early when the input
            // ends. An IOException ends the write and is only logged; nothing is thrown to the
            // caller.
            while (left > 0 && (len = in.read(buf, 0, Math.min(buf.length, left))) > 0) {
                literal.write(buf, 0, len);
                left -= len;
            }
            generator.close();
        } catch (IOException e) {
            LogUtil.e("PgpUtil", "buildPGPFromStream: " + e.getMessage());
        }
    }
}
