/*
 * Turns the pools of NV21 frames kept during a check into one JPEG. The top-ranked front frame is
 * saved first. Then the newest shake frame and the newest nod frame are each saved, tagged with
 * their code, and embedded whole in the front picture through PgpUtil.encPhotoInfo. Each step
 * writes a file under the cache path and hands its path to the next, so the nod picture, embedded
 * last, ends up first after SOI. The final file is scanned into the media store when a scanner is
 * given, and returned as bytes.
 */
package com.garrador.utils;

import com.dravelin.FaceSDK.QueuePicturePool;
import com.dravelin.FaceSDK.SortedPicturePool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Builds the result picture: the best front frame, tagged with the last shake frame (code 1)
 * and then the last nod frame (code 2), as the activity's processPic does.
 */
public class ProcessPicUtil {
    private static final ProcessPicUtil INSTANCE = new ProcessPicUtil();

    public static ProcessPicUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the JPEG bytes of the tagged front picture, or null when frontPool is empty or the
     * pictures can't be written.
     */
    public byte[] processPic5ik(SortedPicturePool frontPool, QueuePicturePool shakePool,
                                QueuePicturePool nodPool, MediaScanner scanner) {
        if (frontPool.getPictruePool().isEmpty()) {
            return null;
        }
        try {
            // firstEntry is the best-ranked frame, since SortedPicturePool keeps its map best
            // first.
            String result = savePicture(frontPool.getPictruePool().firstEntry().getValue(), false);
            result = tagWithAction(result, shakePool, (byte) 1, "shakePic.jpg", "bestPic1.jpg");
            // The nod tag goes in after the shake tag, so it sits nearer the start of the file. An
            // empty pool leaves the path unchanged.
            result = tagWithAction(result, nodPool, (byte) 2, "nodPic.jpg", "bestPic2.jpg");
            if (scanner != null) {
                scanner.scanFile(result, "image/*");
            }
            return FileUtils.imageToByte(result);
        } catch (IOException e) {
            // A picture that could not be saved also ends here, because savePicture throws an
            // IOException for it.
            LogUtil.e("ProcessPicUtil", "processPic5ik: " + e.getMessage());
            return null;
        }
    }

    private String tagWithAction(String frontPath, QueuePicturePool pool, byte code,
                                 String actionName, String resultName) throws IOException {
        List<byte[]> pictures = pool.getPictruePool();
        if (pictures.isEmpty()) {
            return frontPath;
        }
        // Fixed names in the cache directory mean every run overwrites the files of the previous
        // one.
        String dir = FileUtils.getCachePath() + File.separator;
        // The last entry of the queue is its newest frame.
        String actionPath = savePicture(pictures.get(pictures.size() - 1), true);
        encode(actionPath, new byte[]{code}, dir + actionName);
        // The front picture carries the whole tagged action JPEG as its info, split over as many
        // APP15 segments as that needs.
        encode(frontPath, FileUtils.imageToByte(dir + actionName), dir + resultName);
        return dir + resultName;
    }

    private static void encode(String picturePath, byte[] info, String path) throws IOException {
        InputStream in = new FileInputStream(picturePath);
        try {
            PgpUtil.encPhotoInfo(in, info, path);
        } finally {
            in.close();
        }
    }

    private static String savePicture(byte[] nv21, boolean isAction) throws IOException {
        List<String> picPath = FileUtils.getPicPath();
        // The path list is cleared before saving and read after it, so index 0 is this save's
        // path. If the list is still empty, the save is taken as failed.
        picPath.clear();
        if (isAction) {
            FileUtils.saveActionPic(nv21);
        } else {
            FileUtils.savePicByBlur(nv21, null);
        }
        if (picPath.isEmpty()) {
            throw new IOException("picture not saved");
        }
        return picPath.get(0);
    }
}
