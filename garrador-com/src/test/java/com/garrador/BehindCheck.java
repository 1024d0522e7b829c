/*
 * Drives GarraDorActivity past its serial check in tests. start builds the activity with a
 * settings bundle, lets onCreate stop early, replays the remaining setup steps by reflection, then
 * starts and resumes it. stop pauses it, releases the shadowed device and clears static detector
 * counters. start must be paired with stop, because the camera, detector threads and counters
 * outlive one activity.
 */
package com.garrador;

import android.content.Intent;
import android.os.Bundle;

import com.dravelin.a.detect.GarraDorHelper;
import com.garrador.utils.ToolUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * App 1's check screen from behind its serial check: onCreate refuses (no serial), then what it
 * runs after the check is run on the same activity, by reflection.
 */
public final class BehindCheck {

    private BehindCheck() {
    }

    /**
     * Builds the activity with the caller's settings bundle, lets onCreate refuse (no serial), runs
     * the rest of onCreate's caller-bundle branch (tune runs after the settings are applied, before
     * initForCreate) and resumes it.
     */
    public static ActivityController<GarraDorActivity> start(Bundle settings, Runnable tune)
            throws ReflectiveOperationException {
        // The camera, storage and sound shadows must exist before create, because onCreate already
        // runs at that point.
        Device.prepare();
        Intent intent = new Intent().putExtra("comprehensive_set", settings);
        ActivityController<GarraDorActivity> controller =
                Robolectric.buildActivity(GarraDorActivity.class, intent).create();
        GarraDorActivity activity = controller.get();
        // The action count defaults to 3 when the bundle has none. A non-numeric value throws
        // NumberFormatException.
        ToolUtils.getInstance().setActionNum(settings,
                Integer.parseInt(settings.getString("selectActionsNum", "3")));
        if (tune != null) {
            tune.run();
        }
        // These calls follow the order of onCreate's caller-bundle branch, and hasXmlParsed is set
        // only after initForCreate has applied the settings.
        call(activity, "initForCreate");
        set(activity, "hasXmlParsed", true);
        call(activity, "initLiveDectCallback");
        // Starts the timer object held in the activity's mMyTimeCount field.
        call(get(activity, "mMyTimeCount"), "start");
        return controller.start().resume();
    }

    /** Pauses the activity (camera, timer, wrapper), waits for the detector, restores settings. */
    public static void stop(ActivityController<GarraDorActivity> controller)
            throws ReflectiveOperationException, InterruptedException {
        // The controller is null when a test already stopped it or never opened one. In that case
        // only the device and counters are reset.
        if (controller != null) {
            controller.pause();
        }
        Device.release();
        // These static counters on GarraDorHelper would otherwise carry one test's face counts
        // into the next.
        for (String counter : new String[] {"noFaceNum", "multiFaceNum"}) {
            Field field = GarraDorHelper.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
    }

    public static Object get(Object target, String name) throws ReflectiveOperationException {
        return field(target, name).get(target);
    }

    public static void set(Object target, String name, Object value)
            throws ReflectiveOperationException {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // getDeclaredField looks only at the target's own class, not its superclasses. An unknown
        // name throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void call(Object target, String name) throws ReflectiveOperationException {
        // Only no-argument methods can be called. Exceptions they throw arrive wrapped in
        // InvocationTargetException.
        Method method = target.getClass().getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(target);
    }
}
