/*
 * Hands one file path and its MIME type to MediaScannerConnection.scanFile, with no completion
 * callback, using the context given at construction.
 */
package com.garrador.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds saved pictures to the media store.
 */
public class MediaScanner {
    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    public void scanFile(String path, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}
