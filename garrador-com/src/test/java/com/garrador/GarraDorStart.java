/*
 * Drives GarraDorActivity by hand, the way a host would. It builds the caller intent from system
 * properties, runs the activity through setup(), then loops, feeding one camera frame per step
 * through Device until the activity finishes or the time limit is used up. Pictures from
 * pictures() are scaled to the camera's current preview size and turned into YUV; with no open
 * camera or no pictures, a null frame is delivered instead. The screenshot is taken at the first
 * step where isGuidePassed is true, or at the end otherwise, and print() dumps the result.
 */
package com.garrador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.garrador.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the check screen with Robolectric as the host and this class as the device (see the
 * README): -Dframes=DIR pictures become the camera's frames, -Dextras=key=value,... fill the
 * caller's "comprehensive_set" bundle, -Dshot=FILE gets a PNG of the screen, -Dseconds=N limits
 * the run (120). Prints the result. Not a test: the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GarraDorStart {

    @Test
    public void start() throws Exception {
        Device.prepare();
        Intent intent = new Intent();
        String extras = System.getProperty("extras", "");
        if (!extras.isEmpty()) {
            Bundle settings = new Bundle();
            for (String pair : extras.split(",")) {
                // The limit 2 keeps any later '=' inside the value, and a missing '=' gives an
                // empty value: "a=1,b,c=x=y" puts a="1", b="" and c="x=y". A value cannot hold a
                // comma.
                String[] keyValue = pair.split("=", 2);
                settings.putString(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
            intent.putExtra("comprehensive_set", settings);
        }
        List<Bitmap> pictures = pictures(System.getProperty("frames"));
        String shot = System.getProperty("shot");
        // Seconds become milliseconds, so the default 120 gives 120000.
        long limit = Long.parseLong(System.getProperty("seconds", "120")) * 1000;

        ActivityController<GarraDorActivity> controller =
                Robolectric.buildActivity(GarraDorActivity.class, intent).setup();
        GarraDorActivity activity = controller.get();
        boolean shotTaken = false;
        // An activity refused during setup() has already finished, so no surface is opened and the
        // loop below never runs.
        if (!activity.isFinishing()) {
            Device.openSurface(activity);
        }
        // time counts Device.FRAME_MS per delivered frame, not the wall clock, so the limit caps
        // the run at about limit / FRAME_MS steps.
        for (long time = 0, index = 0; !activity.isFinishing() && time < limit; time += Device.FRAME_MS) {
            Camera camera = Device.camera();
            if (camera != null && !pictures.isEmpty()) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The index stops at the last picture, so with three pictures the frames go 0, 1,
                // 2, 2, 2 until the run ends.
                Bitmap picture = pictures.get((int) Math.min(index++, pictures.size() - 1));
                Device.deliver(Util.getYUVByBitmap(
                        Bitmap.createScaledBitmap(picture, size.width, size.height, true)));
            } else {
                Device.deliver(null);
            }
            if (shot != null && !shotTaken && guidePassed(activity)) {
                screenshot(activity, shot);
                shotTaken = true;
            }
        }
        if (shot != null && !shotTaken) {
            screenshot(activity, shot);
        }
        print(activity);
    }

    private static List<Bitmap> pictures(String folder) throws IOException {
        List<Bitmap> pictures = new ArrayList<Bitmap>();
        // listFiles returns null for a missing folder or a plain file, and that, like a null
        // folder, leaves the list empty.
        File[] files = folder == null ? null : new File(folder).listFiles();
        if (files != null) {
            // Sorting by path makes the frame order follow the file names.
            Arrays.sort(files);
            for (File file : files) {
                // decodeFile closes the file through libcore, which fails under Java 17
                byte[] data = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
                // Entries that are not files give an empty array; anything that does not decode
                // gives null and is skipped.
                Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (picture != null) {
                    pictures.add(picture);
                }
            }
        }
        System.out.println("frames: " + pictures.size() + " pictures from " + folder);
        return pictures;
    }

    private static boolean guidePassed(Activity activity) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field field = activity.getClass().getDeclaredField("isGuidePassed");
        field.setAccessible(true);
        return field.getBoolean(activity);
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which a view not yet laid out can
        // report, so each side is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()),
                Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + path);
    }

    private static void print(Activity activity) {
        System.out.println("resultCode: " + Shadows.shadowOf(activity).getResultCode());
        Bundle result = Device.result(activity);
        if (result == null) {
            System.out.println("result: none");
            return;
        }
        for (String key : result.keySet()) {
            Object value = result.get(key);
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                // A byte array is shown as its length and at most its first 8 bytes, so a 20-byte
                // value prints "20 bytes, " followed by eight numbers in brackets.
                value = bytes.length + " bytes, "
                        + Arrays.toString(Arrays.copyOf(bytes, Math.min(8, bytes.length)));
            }
            System.out.println(key + ": " + value);
        }
    }
}
