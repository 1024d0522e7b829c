/*
 * Checks how the action settings are loaded. XmlParserHelper reads the shipped settings XML into
 * ValueUtils, and ToolUtils.setActionNum takes an action count and an optional "actions" string
 * from a caller bundle.
 */
package com.garrador.data;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.garrador.utils.ToolUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These values are static and shared across tests, so the shipped file is reloaded after each
     * test to undo what the test changed.
     */
    @After
    public void restoreShippedSettings() {
        XmlParserHelper.getInstance().getConfigData(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void shippedSettingsXmlIsReadIntoValueUtils() {
        // Every value is first set away from its shipped one, so the reload is seen to overwrite
        // it; the static getters read what the instance setters wrote.
        ValueUtils values = new ValueUtils();
        values.setActions("9");
        values.setNoFaceNum(99);
        values.setRandomable(false);
        ValueUtils.setOpenSound(false);
        values.setLongestTimeForLook(33);

        XmlParserHelper.getInstance().getConfigData(RuntimeEnvironment.getApplication(), null);

        assertEquals("012", ValueUtils.getActions());
        assertEquals(10, ValueUtils.getNoFaceNum());
        assertEquals(true, ValueUtils.isRandomable());
        assertEquals(true, ValueUtils.isOpenSound());
        // The file has no longestTimeForLook: it keeps its value.
        assertEquals(33, values.getLongestTimeForLook());
    }

    @Test
    public void callerBundleSetsActionCountAndActions() {
        Bundle bundle = new Bundle();
        // With no "actions" key the call gives actions "012"; when the key is present, its text
        // replaces them.
        ToolUtils.getInstance().setActionNum(bundle, 2);
        assertEquals("2", ValueUtils.getSelectActionsNum());
        assertEquals("012", ValueUtils.getActions());

        bundle.putString("actions", "79");
        ToolUtils.getInstance().setActionNum(bundle, 1);
        assertEquals("1", ValueUtils.getSelectActionsNum());
        assertEquals("79", ValueUtils.getActions());
    }
}
