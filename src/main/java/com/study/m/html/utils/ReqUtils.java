/*
 * Gathers static helpers for the editor app: editor theme and language names with lookups by theme
 * and file name, system bar colouring, and directory listing with folders first. It also has unit
 * conversions, readable sizes and dates, a connectivity check, a text-or-binary guess from a
 * file's first kilobyte, drawable tinting and opening a file in another app. The methods share no
 * state beyond the public constant strings, which the list builders and lookups read at call time.
 */
package com.study.m.html.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.study.m.html.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ReqUtils {
    /**
     * The theme and language names are public static but not final, so reassigning one changes
     * what the list builders and lookups below return.
     */
    public static String THEME_MONOKAI = "monokai";
    public static String THEME_GITHUB = "github";
    public static String THEME_TWILIGHT = "twilight";
    public static String THEME_DRACULA = "dracula";

    public static String THEME_CHROME = "chrome";
    public static String THEME_XCODE = "xcode";
    public static String THEME_ECLIPSE = "eclipse";


    public static String LANGUAGE_DEFAULT = "text";

    public static String LANGUAGE_HTML = "html";
    public static String LANGUAGE_CSS = "css";
    public static String LANGUAGE_JS = "javascript";
    /**
     * Same value as LANGUAGE_DEFAULT, so .xml files open in plain text mode and the language list
     * carries "text" for XML.
     */
    public static String LANGUAGE_XML = "text";
    public static String LANGUAGE_PHP = "php";
    public static String LANGUAGE_JAVA = "java";
    public static String LANGUAGE_PYTHON = "python";
    public static String LANGUAGE_CPP = "c_cpp";
    public static String LANGUAGE_SWIFT = "swift";
    public static String LANGUAGE_DISABLE ="none";

    public static void showToastMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static String getLastModifiedDate(long time) {
        try {
            Date lastModify = new Date(time);
            // Formats in the device's default time zone, so the same instant can show a different
            // day on another device.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            return formatter.format(lastModify);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The navigation bar goes first because in light mode it overwrites the whole flag set, and
     * setStatusBar then ORs the light status flag back in. Swapping the calls would leave the
     * status bar without its light flag.
     */
    public static void setDeviceUiColor(Activity activity,boolean isDarkMode){
        setSystemBottomNavigation(activity,isDarkMode);
        setStatusBar(activity,isDarkMode);
    }
    public static void setStatusBar(Activity activity, boolean isDarkMode) {
        Window window = activity.getWindow();
        // Below API 23 the window is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(isDarkMode){
                // Clearing with AND NOT keeps every other visibility flag; dark mode wants light
                // icons on the dark bar.
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.dark_background_color));
            }else{
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.light_background_color));
            }

        }
    }

    public static void setSystemBottomNavigation(Activity activity,boolean isDarkMode) {
        // Light navigation bar icons need API 26; older devices keep their current bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Change the bottom navigation bar color
            Window window = activity.getWindow();
            if(isDarkMode){
                window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(ContextCompat.getColor(activity, R.color.dark_background_color));
            }else{
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(ContextCompat.getColor(activity, R.color.light_background_color));
            }

        }
    }

    /**
     * Returns an empty list when listFiles gives null (not a readable directory) or no entries.
     * Otherwise folders come first, then files, each group sorted by name.
     */
    public static ArrayList<File> listDirectory(File file) {
        ArrayList<File> fileArrayList = new ArrayList<>();
        File[] fileList = file.listFiles();
        List<File> folderList = new ArrayList<>();
        List<File> assetList = new ArrayList<>();
        if (!(fileList == null || fileList.length == 0)) {
            for (File files : fileList) {
                if (files.isDirectory()) {
                    folderList.add(files);
                } else {
                    assetList.add(files);
                }
            }
            if (folderList.size() != 0) {
                Collections.sort(folderList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        // String.compareTo orders by char code, so upper case sorts first: "Zeta"
                        // comes before "alpha".
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
            if (assetList.size() != 0) {
                Collections.sort(assetList, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }

            fileArrayList.addAll(folderList);
            fileArrayList.addAll(assetList);
        }
        return fileArrayList;
    }


    public static  float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scale is densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 10 * 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }


    public static  float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px gives 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * Picks the largest unit the size reaches, overwriting the string step by step. For example,
     * 512 gives "0.50KB", 1536 gives "1.50KB" and 5242880 gives "5.00MB"; zero gives "0" with no
     * unit.
     */
    public static String getReadableFileSize(long fileSize) {
        if (fileSize == 0) {
            return "0";
        }
        String readableString = "0";

        DecimalFormat df = new DecimalFormat("0.00");

        // Holds for any non-negative size, so sizes under 1 KB are still shown as a fraction of a
        // KB.
        if (fileSize / 1024 >= 0) {
            // Multiplying and dividing by 100.0 cancels out; the result is size / 1024, shown with
            // two decimals by the pattern.
            readableString = df.format(fileSize * 100.0 / 1024 / 100.0) + "KB";
        }

        if (fileSize / (1024 * 1024) > 0) {
            readableString = df.format(fileSize * 100.0 / 1048576 / 100.0) + "MB";
        }

        // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the divisor does not
        // overflow.
        if (fileSize / (1024 * 1024 * 1024) > 0) {
            readableString = df
                    .format(fileSize * 100.0 / 1073741824 / 100.0)
                    + "GB";
        }
        return readableString;
    }

    /**
     * Same dd/MM/yyyy output as getLastModifiedDate but without its catch, so a formatting failure
     * reaches the caller.
     */
    public static String getReadableTime(long milliSeconds){
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        return formatter.format(milliSeconds);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all; one that is present may still be
        // connecting, hence isConnected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isBinaryFile(File src) {
        // Starts true, so a file that cannot be opened or read is reported as binary when the
        // catch swallows the error.
        boolean isBinaryFile = true;
        try {
            FileInputStream in = new FileInputStream(src);
            int size = in.available();
            // Only the first 1024 bytes at most are inspected.
            if (size > 1024) size = 1024;
            byte[] data = new byte[size];
            in.read(data);
            in.close();

            int ascii = 0;
            int other = 0;

            //Check for binary type notable ASCII values
            for (byte b : data) {

                // Any byte below tab ends the check at once as binary.
                if (b < 0x09) return true;
                // Tab, line feed, form feed, carriage return and printable 0x20 to 0x7E count as
                // text; anything else counts as other.
                if (b == 0x09 || b == 0x0A || b == 0x0C || b == 0x0D)
                    ascii++;
                else if (b >= 0x20 && b <= 0x7E)
                    ascii++;
                else other++;

            }
            // An empty file, or one with no other bytes, is text.
            if (other == 0) {
                return false;
            }
            // Integer percentage of other bytes: 96 of 100 gives 96 > 95, binary; 2 of 10 gives
            // 20, text. With other above zero the divisor cannot be zero.
            isBinaryFile = 100 * other / (ascii + other) > 95;
        } catch (Exception ignored) {
        }
        return isBinaryFile;
    }

    public static Drawable changeDrawableColor(Context context, int icon, int newColor) {
        // Makes a new, mutated drawable from the constant state so the colour filter does not tint
        // other users of the same resource.
        Drawable mDrawable = context.getResources().getDrawable(icon).getConstantState().newDrawable().mutate();
        mDrawable.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
        return mDrawable;
    }

    public static void showFile(Activity activity, File file, String mimeType) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            target.setDataAndType(FileProvider.getUriForFile(activity, "com.study.m.html.provider", file), mimeType);
        else
            target.setDataAndType(Uri.fromFile(file), mimeType);
        // The read grant lets the receiving app open the content URI; NEW_TASK starts it in its
        // own task.
        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(target);
        } catch (ActivityNotFoundException ex) {
            // No installed app handles this MIME type, so the user gets a toast instead of a
            // crash.
            Toast.makeText(activity, "No Application found to Open", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new list on every call, in fixed order with "none" first. LANGUAGE_DEFAULT is not in it,
     * and XML appears as "text".
     */
    public static ArrayList<String> getEditorLanguageList(){
        ArrayList<String> editorLanguageList = new ArrayList<>();
        editorLanguageList.add(LANGUAGE_DISABLE);
        editorLanguageList.add(LANGUAGE_HTML);
        editorLanguageList.add(LANGUAGE_CSS);
        editorLanguageList.add(LANGUAGE_JS);
        editorLanguageList.add(LANGUAGE_XML);
        editorLanguageList.add(LANGUAGE_PHP);
        editorLanguageList.add(LANGUAGE_JAVA);
        editorLanguageList.add(LANGUAGE_PYTHON);
        editorLanguageList.add(LANGUAGE_CPP);
        editorLanguageList.add(LANGUAGE_SWIFT);
        return editorLanguageList;
    }

    /**
     * A new list on every call: the three dark themes first, then the four light ones.
     */
    public static ArrayList<String> getEditorThemeList(){
        ArrayList<String> editorThemeList = new ArrayList<>();
        editorThemeList.add(THEME_MONOKAI);
        editorThemeList.add(THEME_DRACULA);
        editorThemeList.add(THEME_TWILIGHT);
        editorThemeList.add(THEME_GITHUB);
        editorThemeList.add(THEME_CHROME);
        editorThemeList.add(THEME_XCODE);
        editorThemeList.add(THEME_ECLIPSE);
        return editorThemeList;
    }

    /**
     * Only monokai, dracula and twilight count as dark; any other string, known or not, gives
     * false, and a null theme throws NullPointerException.
     */
    public static boolean isDarkTheme(String theme){
        if(theme.equals(THEME_MONOKAI)){
            return true;
        } else if(theme.equals(THEME_GITHUB)){
            return false;
        } else if(theme.equals(THEME_DRACULA)){
            return true;
        } else if(theme.equals(THEME_TWILIGHT)){
            return true;
        } else if(theme.equals(THEME_CHROME)){
            return false;
        } else if(theme.equals(THEME_XCODE)){
            return false;
        } else if(theme.equals(THEME_ECLIPSE)){
            return false;
        }
        return false;
    }

    /**
     * Matching is by suffix and mostly case-sensitive; only .cpp and .cxx, in any case, map to
     * C++. Other names, including a null name (caught), fall back to text.
     */
    public static String getEditorLanguageFromName(String fileName){
        String language;
        try {
            // Checks run in order and the first matching suffix wins; "page.HTML" matches none of
            // the lower-case checks and falls back to text.
            if (fileName.endsWith(".html"))
                language = LANGUAGE_HTML;
            else if (fileName.endsWith(".java"))
                language = LANGUAGE_JAVA;
            else if (fileName.endsWith(".css"))
                language = LANGUAGE_CSS;
            else if (fileName.endsWith(".js"))
                language = LANGUAGE_JS;
            else if (fileName.toUpperCase().endsWith(".CPP") || fileName.endsWith(".cxx") || fileName.toUpperCase().endsWith(".CXX") )
                language = LANGUAGE_CPP;
            else if (fileName.endsWith(".c"))
                language = LANGUAGE_CPP;
            else if (fileName.endsWith(".php"))
                language = LANGUAGE_PHP;
            else if (fileName.endsWith(".py"))
                language = LANGUAGE_PYTHON;
            else if (fileName.endsWith(".swift"))
                language = LANGUAGE_SWIFT;
            else if(fileName.endsWith(".xml"))
                language = LANGUAGE_XML;
            else
                language = LANGUAGE_DEFAULT;
        } catch (Exception e) {
            language = LANGUAGE_DEFAULT;
        }
        return language;
    }

}
