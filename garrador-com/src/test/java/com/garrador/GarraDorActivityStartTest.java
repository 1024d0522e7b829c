/*
 * Starts GarraDorActivity with a caller "comprehensive_set" bundle whose SerialNumber the test
 * expects the device not to have. It then checks that the activity has already finished, with
 * RESULT_OK and a "result" bundle reporting a failed check and the code "-1000".
 */
package com.garrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GarraDorActivityStartTest {

    @Test
    public void serialThatIsNotThisDevicesIsRefused() {
        Bundle settings = new Bundle();
        settings.putString("SerialNumber", "0123456789abcdef");
        Intent intent = new Intent().putExtra("comprehensive_set", settings);

        // Only create() runs, so the refusal and its setResult must both happen inside onCreate.
        ActivityController<GarraDorActivity> controller =
                Robolectric.buildActivity(GarraDorActivity.class, intent).create();
        GarraDorActivity activity = controller.get();

        assertTrue(activity.isFinishing());
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Bundle result = shadow.getResultIntent().getBundleExtra("result");
        // The default true makes a missing check_pass key fail here instead of passing.
        assertFalse(result.getBoolean("check_pass", true));
        assertEquals("-1000", result.getString("mRezion"));
    }
}
