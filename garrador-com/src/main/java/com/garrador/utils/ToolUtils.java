/*
 * Applies a caller's Bundle to ValueUtils. The number of actions is stored as a string, and the
 * actions string replaces the configured one only when the Bundle carries it.
 */
package com.garrador.utils;

import android.os.Bundle;

import com.garrador.data.ValueUtils;

public class ToolUtils {
    private static final ToolUtils INSTANCE = new ToolUtils();

    public static ToolUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Applies the caller's bundle: n actions are selected, from its "actions" string when given.
     */
    public void setActionNum(Bundle bundle, int n) {
        ValueUtils.setSelectActionsNum(String.valueOf(n));
        String actions = bundle.getString("actions");
        if (actions != null) {
            new ValueUtils().setActions(actions);
        }
    }
}
