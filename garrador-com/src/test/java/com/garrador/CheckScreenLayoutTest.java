/*
 * Checks that the check screen's layout, built by GarraDorActivity.initView, holds every view the
 * activities look up, each with the expected type. It also checks that the animated images have
 * AnimationDrawable backgrounds. Views are found by name through FileUtils.getResIdByTypeAndName,
 * so a renamed or removed id fails here.
 */
package com.garrador;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrador.utils.FileUtils;
import com.garrador.view.RoundProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CheckScreenLayoutTest {

    @Test
    public void layoutHoldsEveryViewTheActivitiesLookUpOfItsType() throws Exception {
        // onCreate refuses the missing serial; the screen is then built as onCreate would.
        GarraDorActivity activity = Robolectric.buildActivity(GarraDorActivity.class).create().get();
        // initView is private, and onCreate returned before reaching it.
        Method initView = GarraDorActivity.class.getDeclaredMethod("initView");
        initView.setAccessible(true);
        initView.invoke(activity);

        // Each entry pairs an id name with the class its view must have. isInstance is also false
        // on null, so a view that is not found fails with its name as the message.
        Object[][] views = {{"sfv_preview", SurfaceView.class}, {"roundProgressBar", RoundProgressBar.class},
                {"iv_facerect", ImageView.class}, {"iv_guider", ImageView.class}, {"iv_start", ImageView.class},
                {"iv_return", ImageView.class}, {"iv_succeed", ImageView.class}, {"txt_message", TextView.class},
                {"tv_gaze", TextView.class}, {"tv_tip", TextView.class}, {"rl_tip", RelativeLayout.class},
                {"ll_start", LinearLayout.class}, {"ll_gaze3", LinearLayout.class}};
        for (Object[] v : views) {
            Object view = activity.findViewById(FileUtils.getResIdByTypeAndName("id", (String) v[0]));
            assertTrue((String) v[0], ((Class<?>) v[1]).isInstance(view));
        }
        // Each img_ view is searched for inside its own ll_ panel, so it must be a descendant of
        // that panel. A panel that is not found throws NullPointerException instead of failing the
        // assertion.
        for (String action : new String[] {"shake", "nod", "left", "right", "blink", "openmouth"}) {
            LinearLayout panel = activity.findViewById(FileUtils.getResIdByTypeAndName("id", "ll_" + action));
            ImageView image = panel.findViewById(FileUtils.getResIdByTypeAndName("id", "img_" + action));
            assertTrue(action, image.getBackground() instanceof AnimationDrawable);
        }
        for (String name : new String[] {"iv_guider", "iv_succeed"}) {
            ImageView image = activity.findViewById(FileUtils.getResIdByTypeAndName("id", name));
            // The check is on getBackground, not the image's own drawable.
            assertTrue(name, image.getBackground() instanceof AnimationDrawable);
        }
    }
}
