/*
 * Formats the current time with one of three ConstantValues patterns, picked by index 0 to 2, in
 * the default locale. Any other index throws ArrayIndexOutOfBoundsException.
 */
package com.garrador.utils;

import com.garrador.data.ConstantValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Now, in ConstantValues.DATE_FORMAT_i.
     */
    public static String getDateFormat(int i) {
        String[] formats = {ConstantValues.DATE_FORMAT_0, ConstantValues.DATE_FORMAT_1,
                ConstantValues.DATE_FORMAT_2};
        return new SimpleDateFormat(formats[i], Locale.getDefault()).format(new Date());
    }
}
