/*
 * Holds the app's shared constants: storage paths, the two starter HTML templates, limits and
 * defaults, and the request codes and intent key that screens exchange. The last two fields are
 * mutable statics that every screen sees for as long as the process lives.
 */
package com.study.m.html.utils;

import android.content.Context;

public class Info {

    /**
     * Projects live as <projects>/<number>/<name> in the app's folder on external storage.
     */
    public static String PROJECTS_PATH(Context context) {
        // Computed again on every call from the given context.
        return context.getExternalFilesDir(null).getPath().concat("/Projects");
    }

    /**
     * Computed once, when the class is first loaded.
     */
    public static String DOWNLOAD_PATH = FileUtil.getExternalStorageDir().concat("/Download/Code Editor");

    public static String DEFAULT_HTML_CODE = "<!DOCTYPE html>\n"
            + "<html>\n"
            + "<head>\n"
            + "    <meta charset=\"UTF-8\">\n"
            + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
            + "    <title>Document</title>\n"
            + "</head>\n"
            + "<body>\n"
            + "\n"
            + "</body>\n"
            + "</html>";

    /**
     * The stylesheet and script are linked by relative path, so they resolve next to the HTML file
     * that uses this template.
     */
    public static String LINKED_HTML_CODE = "<!DOCTYPE html>\n"
            + "<html>\n"
            + "<head>\n"
            + "    <meta charset=\"UTF-8\">\n"
            + "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n"
            + "    <title>Document</title>\n"
            + "    <link rel=\"stylesheet\" href=\"style.css\">\n"
            + "</head>\n"
            + "<body>\n"
            + "\n"
            + "    <script src=\"script.js\"></script>\n"
            + "</body>\n"
            + "</html>";

    public static int MAXIMUM_ALLOWED_OPEN_PAGES = 5;
    public static int MINIMUM_PROJECT_NUMBER = 1;
    public static int SPLASH_SCREEN_TIME = 1500;

    public static String OPEN_FILE_EXTRA_KEY = "openFileUri";

    /**
     * The request codes are distinct (101 to 104), so a result can be matched to the request that
     * asked for it.
     */
    public static int PICK_FILE_REQUEST_CODE = 101;
    public static int RESTORE_PERMISSION_REQUEST_CODE = 102;
    public static int PERMISSION_REQUEST_CODE_MAIN = 103;
    public static int DOWNLOAD_FILE_REQUEST_CODE = 104;

    public static boolean isAdShowed = false;
    public static int RESULT_AD_NUMBER = 0;
}
