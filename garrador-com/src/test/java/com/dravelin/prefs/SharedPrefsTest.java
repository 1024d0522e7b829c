/*
 * Checks two helpers that share the share_data preferences file. SharedPrefs.saveToPrefs must
 * store each value under its own runtime type. FileUtils.analyzeMemory stores the used memory
 * under memory_test and reports the change from the value the call before it stored.
 */
package com.dravelin.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrador.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Test
    public void saveToPrefsKeepsEachValuesType() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.saveToPrefs(context, "s", "text");
        SharedPrefs.saveToPrefs(context, "i", 7);
        SharedPrefs.saveToPrefs(context, "b", true);
        SharedPrefs.saveToPrefs(context, "f", 1.5f);
        SharedPrefs.saveToPrefs(context, "l", 9L);
        // A StringBuilder is none of the handled types, so it is expected to be stored as its text
        // and read back with getString.
        SharedPrefs.saveToPrefs(context, "o", new StringBuilder("built"));

        // The file is read directly, so a wrong file name or a wrong stored type shows up as the
        // default value.
        SharedPreferences prefs = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        assertEquals("text", prefs.getString("s", null));
        assertEquals(7, prefs.getInt("i", 0));
        assertTrue(prefs.getBoolean("b", false));
        // The delta is 0 because 1.5f is exact in binary, so the float must come back unchanged.
        assertEquals(1.5f, prefs.getFloat("f", 0f), 0f);
        assertEquals(9L, prefs.getLong("l", 0L));
        assertEquals("built", prefs.getString("o", null));
    }

    @Test
    public void analyzeMemoryReportsTheChangeSinceTheLastCall() {
        Context context = RuntimeEnvironment.getApplication();
        String first = FileUtils.analyzeMemory(context);
        long stored = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)
                .getLong("memory_test", 0L);
        // The stored value is in bytes. The report shows kilobytes using integer division, so
        // 5000000 bytes appear as 4882.
        assertTrue(stored > 0);
        // The first call has nothing stored before it, so its change is all memory in use.
        assertTrue(first.contains("UsedMemory:" + stored / 1024 + "kbytes"));
        assertTrue(first.contains("增加的内存 ：" + stored / 1024 + "kbytes"));

        String second = FileUtils.analyzeMemory(context);
        long now = context.getSharedPreferences("share_data", Context.MODE_PRIVATE)
                .getLong("memory_test", 0L);
        // The difference is taken in bytes before dividing. It can therefore differ by one from
        // subtracting the two kilobyte figures.
        assertTrue(second.contains("增加的内存 ：" + (now - stored) / 1024 + "kbytes"));
    }
}
