package com.garrador;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * App 2 runs on 001_com's manifest and resources with its own GarraDorActivity in place of
 * 001_com's. Its onCreate has no serial check and goes straight to the engine's init, so it
 * gets through only once the engine stand-ins are built: until then this test stops short of
 * create().
 */
@RunWith(RobolectricTestRunner.class)
public class App2StartTest {

    @Test
    public void launcherIntentBuildsThisModulesActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.garrador");
        assertEquals(GarraDorActivity.class.getName(), launch.getComponent().getClassName());
        ActivityInfo info = app.getPackageManager().getActivityInfo(launch.getComponent(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.screenOrientation);

        GarraDorActivity activity = Robolectric.buildActivity(GarraDorActivity.class, launch).get();
        // addNodPicInfo is in 002's activity alone: throws if 001_com's class were loaded.
        activity.getClass().getDeclaredMethod("addNodPicInfo", FileInputStream.class, InputStream.class);
    }
}
