/*
 * Stores app settings as text in one private SharedPreferences file named by SETTINGS_KEY, and
 * reads them back with fallbacks. Every setter writes its value as a string: numbers go through
 * Integer.toString, flags through Boolean.toString. Every setter saves with apply(), which writes
 * asynchronously. Every getter treats a missing or empty entry as unset and returns a default held
 * here, in Info or in ReqUtils. Integer getters also fall back when the text doesn't parse, and
 * flag getters read true only for the exact text "true". getFileEditorCode falls back to
 * getDefaultHtmlCode, so its default is itself a stored setting.
 */
package com.study.m.html.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DefaultSettings {

    /**
     * These name the preference file and each entry in it. They are public and not final, so
     * reassigning one after values were saved makes those old entries unreachable through these
     * methods.
     */
    public static String SETTINGS_KEY = "SettingsKey";
    public static String THEME_KEY = "themeKey";
    public static String LANGUAGE_KEY = "languageKey";
    public static String FONT_SIZE_KEY = "fontSizeKey";
    public static String MAX_TAB_KEY = "maxTabKey";
    public static String DEFAULT_HTML_KEY = "defaultHTMLKey";
    public static String CODE_COMPILATION_KEY = "codeCompilationKey";
    public static String CODE_SNIPPET_KEY = "codeSnippetKey";
    public static String DESKTOP_SITE_KEY = "desktopSiteKey";
    public static String DEVICE_DARK_THEME_KEY = "deviceDarkThemeKey";
    public static String MINI_KEYBOARD_KEY = "miniKeyboardKey";
    public static String SPLASH_TIME_KEY = "splashTimeKey";
    public static String FILE_EDITOR_TEXT_KEY = "fileEditorTextKey";
    public static String USER_SUBSCRIPTION_KEY = "userSubscriptionKey";
    public static String RESULT_STATUS_BAR_KEY = "resultStatusBarKey";

    /**
     * Fallbacks returned while an entry is unset or empty. No setter writes them, so they apply
     * until the first save.
     */
    public static int DEFAULT_FONT_SIZE = 16;
    public static String DEFAULT_THEME = ReqUtils.THEME_DRACULA;
    public static String DEFAULT_LANGUAGE = ReqUtils.LANGUAGE_HTML;
    public static boolean DEFAULT_CODE_COMPILATION_ENABLED = true;
    public static boolean DEFAULT_CODE_SNIPPET_ENABLED = false;
    public static boolean DEFAULT_DESKTOP_SITE_ENABLED = false;
    public static boolean DEVICE_DEFAULT_DARK_THEME = true;
    public static boolean DEFAULT_MINI_KEYBOARD_ENABLED = true;




    /**
     * Saved as text rather than with putInt, which is why getFontSize has to parse it.
     */
    public static void setFontSize(Activity activity, int fontSize){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(FONT_SIZE_KEY, Integer.toString(fontSize)).apply();
    }
    /**
     * Examples: stored "18" gives 18; stored "abc" throws NumberFormatException inside the try and
     * gives 16; absent gives "" and also 16.
     */
    public static int getFontSize(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(FONT_SIZE_KEY, "").equals("")){
           try {
               return Integer.parseInt(preferences.getString(FONT_SIZE_KEY, ""));
           } catch (Exception e) {return DEFAULT_FONT_SIZE;}
        }
        return DEFAULT_FONT_SIZE;
    }

    public static void setTheme(Activity activity, String theme){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(THEME_KEY, theme).apply();
    }
    /**
     * An empty string saved with setTheme counts as unset and yields DEFAULT_THEME. Passing null
     * to putString removes the key, so a null save has the same effect.
     */
    public static String getTheme(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(THEME_KEY, "").equals("")){
            return preferences.getString(THEME_KEY, "");
        }
        return DEFAULT_THEME;
    }

    public static void setFileEditorLanguage(Activity activity, String language){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(LANGUAGE_KEY, language).apply();
    }
    public static String getFileEditorLanguage(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(LANGUAGE_KEY, "").equals("")){
            return preferences.getString(LANGUAGE_KEY, "");
        }
        return DEFAULT_LANGUAGE;
    }

    /**
     * Takes the text as given, unlike setFontSize. Nothing checks it is a number until
     * getMaximumAllowedTab reads it back.
     */
    public static void setMaximumAllowedTab(Activity activity, String maxTab){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(MAX_TAB_KEY, maxTab).apply();
    }
    /**
     * Examples: stored "5" gives 5, while "five" or an absent entry gives
     * Info.MAXIMUM_ALLOWED_OPEN_PAGES.
     */
    public static int getMaximumAllowedTab(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(MAX_TAB_KEY, "").equals("")){
            try {
                return Integer.parseInt(preferences.getString(MAX_TAB_KEY, ""));
            } catch (Exception e) {return Info.MAXIMUM_ALLOWED_OPEN_PAGES;}
        }
        return Info.MAXIMUM_ALLOWED_OPEN_PAGES;
    }

    public static void setDefaultHTMLCode(Activity activity, String htmlCode){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(DEFAULT_HTML_KEY, htmlCode).apply();
    }
    /**
     * An empty saved template falls back to Info.DEFAULT_HTML_CODE, so the result is never empty
     * unless that constant is.
     */
    public static String getDefaultHtmlCode(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(DEFAULT_HTML_KEY, "").equals("")){
            return preferences.getString(DEFAULT_HTML_KEY, "");
        }
        return Info.DEFAULT_HTML_CODE;
    }

    /**
     * The boxed Boolean is unboxed for Boolean.toString, so a null argument throws
     * NullPointerException before anything is written.
     */
    public static void setCodeCompilation(Activity activity, Boolean enabled){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(CODE_COMPILATION_KEY, Boolean.toString(enabled)).apply();
    }
    /**
     * The comparison is case-sensitive. "true" gives true, while "TRUE" or "yes" give false, not
     * the default. Only an absent or empty entry yields DEFAULT_CODE_COMPILATION_ENABLED.
     */
    public static boolean isCodeCompilationEnabled(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(CODE_COMPILATION_KEY, "").equals("")){
            return preferences.getString(CODE_COMPILATION_KEY, "").equals("true");
        }
        return DEFAULT_CODE_COMPILATION_ENABLED;
    }

    public static void setCodeSnippet(Activity activity, Boolean enabled){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(CODE_SNIPPET_KEY, Boolean.toString(enabled)).apply();
    }
    public static boolean isCodeSnippetEnabled(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(CODE_SNIPPET_KEY, "").equals("")){
            return preferences.getString(CODE_SNIPPET_KEY, "").equals("true");
        }
        return DEFAULT_CODE_SNIPPET_ENABLED;
    }

    public static void setDesktopSiteEnabled(Activity activity, Boolean enabled){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(DESKTOP_SITE_KEY, Boolean.toString(enabled)).apply();
    }
    /**
     * Unset reads as DEFAULT_DESKTOP_SITE_ENABLED; any stored text other than "true" reads as
     * false.
     */
    public static boolean isDesktopSiteEnabled(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(DESKTOP_SITE_KEY, "").equals("")){
            return preferences.getString(DESKTOP_SITE_KEY, "").equals("true");
        }
        return DEFAULT_DESKTOP_SITE_ENABLED;
    }

    public static void setDeviceDarkTheme(Activity activity, boolean enabled){
        activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE).edit().putString(DEVICE_DARK_THEME_KEY, Boolean.toString(enabled)).apply();
    }
    /**
     * Falls back to DEVICE_DEFAULT_DARK_THEME, the one default whose name does not begin with
     * DEFAULT_.
     */
    public static boolean isDeviceDarkTheme(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(DEVICE_DARK_THEME_KEY, "").equals("")){
            return preferences.getString(DEVICE_DARK_THEME_KEY, "").equals("true");
        }
        return DEVICE_DEFAULT_DARK_THEME;
    }

    public static void setMiniKeyboardEnabled(Activity activity, boolean enabled){
        activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE).edit().putString(MINI_KEYBOARD_KEY, Boolean.toString(enabled)).apply();
    }
    /**
     * Unset reads as DEFAULT_MINI_KEYBOARD_ENABLED; any stored text other than "true" reads as
     * false.
     */
    public static boolean getMiniKeyboardEnabled(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(MINI_KEYBOARD_KEY, "").equals("")){
            return preferences.getString(MINI_KEYBOARD_KEY, "").equals("true");
        }
        return DEFAULT_MINI_KEYBOARD_ENABLED;
    }

    public static void setSplashScreenTime(Activity activity, int  time){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(SPLASH_TIME_KEY, Integer.toString(time)).apply();
    }
    /**
     * Same parse-or-fallback pattern as getFontSize, with Info.SPLASH_SCREEN_TIME as the fallback
     * for both absent and unparsable text.
     */
    public static int getSplashScreenTime(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(SPLASH_TIME_KEY, "").equals("")){
            try {
                return Integer.parseInt(preferences.getString(SPLASH_TIME_KEY, ""));
            } catch (Exception e) {return Info.SPLASH_SCREEN_TIME;}
        }
        return Info.SPLASH_SCREEN_TIME;
    }

    public static void setFileEditorCode(Activity activity, String code){
        activity.getSharedPreferences(SETTINGS_KEY,Context.MODE_PRIVATE).edit().putString(FILE_EDITOR_TEXT_KEY, code).apply();
    }
    /**
     * Saving an empty editor text makes the next read return the default HTML template, whether
     * saved or from Info, rather than "".
     */
    public static String getFileEditorCode(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(FILE_EDITOR_TEXT_KEY, "").equals("")){
            return preferences.getString(FILE_EDITOR_TEXT_KEY, "");
        }
        return getDefaultHtmlCode(activity);
    }
    
    public static void setResultStatusBarEnabled(Activity activity, boolean enabled){
        activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE).edit().putString(RESULT_STATUS_BAR_KEY, Boolean.toString(enabled)).apply();
    }
    /**
     * Unset reads as true. That default is written here as a literal, not as a field above.
     */
    public static boolean isResultStatusBarEnabled(Activity activity){
        SharedPreferences preferences = activity.getSharedPreferences(SETTINGS_KEY, Context.MODE_PRIVATE);
        if(!preferences.getString(RESULT_STATUS_BAR_KEY, "").equals("")){
            return preferences.getString(RESULT_STATUS_BAR_KEY, "").equals("true");
        }
        return true;
    }

}
