/*
 * True only while external storage is mounted with read and write access.
 */
package com.garrador.utils;

import android.os.Environment;

public class SdUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
