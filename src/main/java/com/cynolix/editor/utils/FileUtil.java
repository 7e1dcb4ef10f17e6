package com.cynolix.editor.utils;

import android.content.Context;

public class FileUtil {

    /**
     * The app's private data folder; the editor's scripts are unpacked below it, in .editor.
     */
    public static String getPackageDataDir(Context context) {
        // The app's internal files folder, which is removed with the app and needs no storage
        // permission.
        return context.getFilesDir().getAbsolutePath();
    }
}
